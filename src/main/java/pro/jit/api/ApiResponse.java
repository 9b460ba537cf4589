/*
 * Immutable result of one API call, holding an error code, a message and a data payload that are
 * set once in the constructor and read through getters.
 */
package pro.jit.api;

public class ApiResponse {

    private final int code;         // 错误码
    private final String message;   // 错误信息
    private final Object data;      // 返回数据

    public ApiResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data value is joined through string concatenation, so a null payload prints as the
        // text null rather than throwing.
        return "ApiResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
