/*
 * Starts JitAppServer once for the whole class on a free loopback port, sends the sayhello request
 * through JitApi by POST and by GET, checks the greeting, and expects a wrong secret to end in
 * JitApiException.
 */
package pro.jit.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import pro.jit.stub.JitAppServer;

class JitApiTest {

    private static HttpServer server;
    private static String appUrl;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which appUrl then reads back, so the tests
        // never depend on a fixed port.
        server = JitAppServer.start(0, "key", "secret");
        appUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/whwy/mytestapi";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static ApiResponse sayHello(String secret, String method) throws JitApiException {
        return sayHello(secret, method, "world");
    }

    private static ApiResponse sayHello(String secret, String method, String word) throws JitApiException {
        ApiRequest request = new ApiRequest(appUrl, method);
        request.setApiName("services.hi.sayhello");
        request.addParam("word", word);
        // A new JitApi is built for each call with access key "key", matching the server, so only
        // the secret differs between tests.
        return new JitApi("key", secret).execute(request);
    }

    @Test
    void postReturnsGreeting() throws Exception {
        ApiResponse response = sayHello("secret", "POST");
        assertEquals(0, response.getCode());
        assertEquals("hello, world", response.getData());
    }

    @Test
    void getReturnsGreeting() throws Exception {
        assertEquals("hello, world", sayHello("secret", "GET").getData());
        // 查询串中的空格、&、中文要原样到达服务器
        assertEquals("hello, 你好 a&b=c", sayHello("secret", "GET", "你好 a&b=c").getData());
    }

    @Test
    void wrongSecretIsRefused() {
        // Sign.signParams does not use the secret, so the sign header still matches and only
        // ApiAuthSign.verify fails, which makes the server answer 401.
        assertThrows(JitApiException.class, () -> sayHello("wrong", "POST"));
    }
}
