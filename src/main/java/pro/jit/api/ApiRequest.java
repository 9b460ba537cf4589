/*
 * Holds one call's target, HTTP method, headers, parameters and body, and derives the URL and path
 * from the app URL plus a dotted API name; JitApi fills headers and body, HttpClientManager reads
 * them.
 */
package pro.jit.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {

    private String appUrl;                    // 请求地址
    private String apiName;                      // API名称
    private String method;
    private Map<String, String> headers = new HashMap<>(); // 请求头
    /**
     * Insertion-ordered, so query strings and JSON bodies list parameters in the order added.
     */
    private Map<String, Object> params = new LinkedHashMap<>();  // 请求参数
    private String body; // 请求体

    private ApiRequest() {
        // 私有构造，避免外部直接调用
    }

    public ApiRequest(String appUrl) {
        this(appUrl, "POST");
    }

    public ApiRequest(String appUrl, String method) {
        this();
        this.appUrl = appUrl;
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void addParam(String key, Object value) {
        this.params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    public String getURI() {
        return String.format("%s/%s", appUrl, apiName.replaceAll("\\.", "/"));
    }

    public String getPath() {
        return getURI().replaceAll("^(https?://)?.*?/", "/");
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }
}
