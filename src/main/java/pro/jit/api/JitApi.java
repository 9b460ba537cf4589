/*
 * Signs and sends an ApiRequest: execute sets the access key, a Sign signature, the timestamp and
 * an ApiAuthSign signature as headers, serializes the parameters into a JSON body and passes the
 * request to HttpClientManager. Any failure surfaces as JitApiException.
 */
package pro.jit.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class JitApi {

    private final String accessKey;
    private final String accessSecret;
    private final HttpClientManager httpClientManager;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public JitApi(String accessKey, String accessSecret) {
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.httpClientManager = new HttpClientManager();
    }

    public ApiResponse execute(ApiRequest request) throws JitApiException {
        try {
            request.addHeader("accessKey", accessKey);
            // One millisecond value feeds Sign, the header and ApiAuthSign; being positive, encode
            // keeps it rather than reading the clock again.
            long timestamp = System.currentTimeMillis();
            String sign = Sign.signParams(request.getParams(), request.getPath(), timestamp);
            request.addHeader("sign", sign);
            request.addHeader("timestamp", String.valueOf(timestamp));
            String accessSign = ApiAuthSign.encode(accessSecret, timestamp, request.getParams());
            request.addHeader("accessSign", accessSign);

            Map<String, Object> params = request.getParams();
            // Both signers remove the keys they add, so path, timestamp and secret never reach the
            // body; with no parameters no body is set.
            if(params.size() > 0) {
                String json = objectMapper.writeValueAsString(params);
                request.setBody(json);
            }

            return httpClientManager.execute(request);
        } catch (Exception e) {
            throw new JitApiException("请求失败", e);
        }
    }

    /**
     * 关闭HTTP客户端，释放连接池
     *
     * @throws IOException 关闭失败异常
     */
    public void close() throws IOException {
        httpClientManager.close();
    }

}
