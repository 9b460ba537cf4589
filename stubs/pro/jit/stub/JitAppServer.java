/*
 * 替身（stand-in）：JIT 应用服务器的最小替身，不是真正的服务器，只供测试和示例程序 pro.jit.App 使用。
 * 它只监听 127.0.0.1，用本库的 Sign 和 ApiAuthSign 校验请求头 accessKey、sign、timestamp、accessSign，
 * 只提供一个 API：services.hi.sayhello，按参数 word 返回 "hello, <word>"。
 * 启动参数：端口 accessKey accessSecret
 */
package pro.jit.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import pro.jit.api.ApiAuthSign;
import pro.jit.api.Sign;

/**
 * Each request goes through readParams, then authorized, then the path check, so a request that
 * fails the signature check gets 401 even on an unknown path. The path check uses endsWith, so any
 * prefix before /services/hi/sayhello is accepted. Only a 200 reply has a body, the JSON
 * errcode/errmsg/data object; 401 and 404 replies are sent with length -1, meaning no body.
 */
public class JitAppServer {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static HttpServer start(int port, String accessKey, String accessSecret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, accessKey, accessSecret));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("JIT应用服务器替身已启动: http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange, String accessKey, String accessSecret) throws IOException {
        Map<String, Object> params = readParams(exchange);
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status;
        if (!authorized(exchange.getRequestHeaders(), params, path, accessKey, accessSecret)) {
            status = 401;
        } else if (!path.endsWith("/services/hi/sayhello")) {
            status = 404;
        } else {
            status = 200;
            reply = objectMapper.writeValueAsBytes(objectMapper.createObjectNode()
                    .put("errcode", 0)
                    .put("errmsg", "")
                    .put("data", "hello, " + params.get("word")));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // POST 的参数是 JSON 请求体，GET 的参数是 URL 编码的查询串
    private static Map<String, Object> readParams(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode body = objectMapper.readTree(exchange.getRequestBody());
            if (body.isObject()) {
                params = objectMapper.convertValue(body, new TypeReference<LinkedHashMap<String, Object>>() {});
            }
        } else if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static boolean authorized(Headers headers, Map<String, Object> params, String path,
                                      String accessKey, String accessSecret) throws IOException {
        String timestamp = headers.getFirst("timestamp");
        String accessSign = headers.getFirst("accessSign");
        if (!accessKey.equals(headers.getFirst("accessKey")) || timestamp == null || accessSign == null) {
            return false;
        }
        try {
            if (!Sign.signParams(params, path, Long.parseLong(timestamp)).equals(headers.getFirst("sign"))) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        Map<String, Object> signed = new LinkedHashMap<>(params);
        signed.put("timestamp", timestamp);
        signed.put("signature", accessSign);
        return ApiAuthSign.verify(accessSecret, signed);
    }
}
