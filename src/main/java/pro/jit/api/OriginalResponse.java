/*
 * Mirrors the server's raw reply; with no setters and no constructor arguments, its fields stay 0
 * or null unless filled from outside, and toApiResponse copies them unchanged.
 */
package pro.jit.api;

/**
 * JIT应用服务器返回的原始响应：{"errcode": ..., "errmsg": ..., "data": ...}
 */
public class OriginalResponse {

    private int errcode;    // 错误码
    private String errmsg;  // 错误信息
    private Object data;    // 返回数据

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Object getData() {
        return data;
    }

    public ApiResponse toApiResponse() {
        return new ApiResponse(errcode, errmsg, data);
    }
}
