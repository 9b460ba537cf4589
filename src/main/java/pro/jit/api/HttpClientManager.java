/*
 * Sends an ApiRequest over a pooled Apache HttpClient and maps the reply to an ApiResponse.
 * execute chooses the request shape from the method string, a POST carrying the prepared body as
 * JSON and a GET carrying the parameters as a query string, then copies the headers on. doExecute
 * sends it, rejects non-2xx statuses and parses the body into OriginalResponse before converting
 * it. One client and its pool serve every call until close.
 */
package pro.jit.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class HttpClientManager {
    /**
     * Built once in the constructor and reused for every request.
     */
    private final CloseableHttpClient httpClient;
    ObjectMapper objectMapper;

    public HttpClientManager() {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(20); // 最大连接数
        connectionManager.setDefaultMaxPerRoute(5); // 每个路由最大连接数

        this.httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager).build();

        objectMapper = new ObjectMapper();
        // Response fields that OriginalResponse does not declare are ignored instead of failing
        // the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * 执行请求
     *
     * @param request 请求对象
     * @return 响应结果
     * @throws IOException 请求失败异常
     */
    public ApiResponse execute(ApiRequest request) throws IOException {
        String url = request.getURI();

        Map<String, String> headers = request.getHeaders();
        String body = request.getBody();
        String method = request.getMethod();

        HttpRequestBase httpRequest;
        // Method names match exactly, so a lowercase post falls through to the unsupported branch.
        if("POST".equals(method)) {
            HttpPost reqPost = new HttpPost(url);
            // A null or empty body sends a POST with no entity; JitApi sets a body only when there
            // are parameters.
            if (body != null && !body.isEmpty()) {
                reqPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
            }
            httpRequest = reqPost;
        } else if("GET".equals(method)) {
            StringBuilder urlWithParams = new StringBuilder(url);
            // GET ignores the body; each key and value is form-URL-encoded, so word=hello world
            // becomes ?word=hello+world.
            if(!request.getParams().isEmpty()) {
                urlWithParams.append("?");
                for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
                    urlWithParams.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append("&");
                }
                // Removes the final & left by the loop.
                urlWithParams.setLength(urlWithParams.length() - 1);
            }
            httpRequest = new HttpGet(urlWithParams.toString());
        } else {
            throw new IOException("Unsupported request method: " + method);
        }

        // 设置请求头
        setHeaders(httpRequest, headers);

        // 执行请求并解析响应
        return doExecute(httpRequest);
    }

    /**
     * 设置请求头
     *
     * @param request 请求对象
     * @param headers 请求头
     */
    private void setHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // setHeader replaces any header already set under the same name.
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 执行请求并解析响应
     *
     * @param request 请求对象
     * @return 响应对象
     * @throws IOException 请求失败异常
     */
    private ApiResponse doExecute(HttpRequestBase request) throws IOException {
        // try-with-resources closes the response and returns its connection to the pool, also when
        // the status check throws.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            // 检查响应状态
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299 fails before the body is read.
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("Unexpected response status: " + statusCode);
            }

            // 解析响应内容
            String resp = EntityUtils.toString(response.getEntity());
            OriginalResponse originalResponse = objectMapper.readValue(resp, OriginalResponse.class);
            return originalResponse.toApiResponse();
        }
    }

    /**
     * 关闭HTTP客户端
     *
     * @throws IOException 关闭失败异常
     */
    public void close() throws IOException {
        httpClient.close();
    }
}
