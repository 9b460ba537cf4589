/*
 * Runs one signed call: builds a JitApi client from a key and secret, sends a POST to a local app
 * URL with API name services.hi.sayhello and one word parameter, and prints the parsed response.
 */
package pro.jit;

import pro.jit.api.ApiRequest;
import pro.jit.api.ApiResponse;
import pro.jit.api.JitApi;
import pro.jit.api.JitApiException;

public class App {
    public static void main(String[] args) {
        try {
            // 准备API请求
            String key = "YOUR_ACCESS_KEY";
            String secret = "YOUR_ACCESS_SECRET";
            JitApi jitApi = new JitApi(key, secret);
            ApiRequest request = new ApiRequest("http://127.0.0.1:8080/api/whwy/mytestapi");
            request.setApiName("services.hi.sayhello"); // 设置API名称
            request.addParam("word", "world");                 // 添加参数

            // 执行请求
            ApiResponse result = jitApi.execute(request);
            System.out.println(result);
        } catch (JitApiException e) {
            // Rethrows unchecked so main need not declare the checked exception.
            throw new RuntimeException(e);
        }
    }
}
