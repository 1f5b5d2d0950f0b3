package cn.m4399.operate.support.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.toolbox.JSONLint;
import cn.m4399.operate.support.network.toolbox.JSONModel;
import cn.m4399.operate.support.security.Encode;
import cn.m4399.operate.support.security.Sign;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer server;
    // Per path: status and body to answer; the last request seen.
    private final Map<String, Object[]> replies = new HashMap<>();
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("body", body.toString("UTF-8"));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            Object[] reply = replies.get(exchange.getRequestURI().getPath());
            byte[] out = ((String) reply[1]).getBytes("UTF-8");
            exchange.sendResponseHeaders((Integer) reply[0], out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.setProperty(NetworkContext.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        AlContext.Options options = new AlContext.Options();
        options.userAgents = Collections.singletonList(new UserAgent(0, "Operate/1"));
        AlContext.init(RuntimeEnvironment.getApplication(), options, null, null);
    }

    @After
    public void stop() {
        System.clearProperty(NetworkContext.SERVER_SETTING);
        server.stop(0);
    }

    @Test
    public void syncPostGoesThroughRecoveryAndParsesTheResult() {
        replies.put("/api/echo", new Object[]{200, "{\"code\":200,\"message\":\"ok\",\"result\":{\"x\":1}}"});
        AlResult<JSONModel> result = Request.post().api("https://api.example/api/echo")
                .params("q", "1 2").body("a", "b").execute(JSONModel.class);

        assertTrue(result.success());
        assertEquals(200, result.code());
        assertEquals("ok", result.message());
        assertEquals(1, result.data().json().optInt("x"));
        assertEquals("/api/echo?q=1%202", seen.get("uri"));
        assertEquals("a=b", seen.get("body"));
        assertTrue(seen.get("type").startsWith("application/x-www-form-urlencoded"));
        assertTrue(seen.get("agent").startsWith("Operate/1 "));
    }

    @Test
    public void modelRulesJudgeTheReply() {
        replies.put("/denied", new Object[]{200, "{\"code\":7,\"message\":\"denied\"}"});
        replies.put("/nocode", new Object[]{200, "{\"result\":{}}"});
        replies.put("/text", new Object[]{200, "oops"});
        AlResult<PayModel> denied = Request.get().api("https://api.example/denied").execute(PayModel.class);
        assertFalse(denied.success());
        assertEquals(7, denied.code());
        assertEquals("denied", denied.message());
        // Without a code the failure is 188; a body that is no JSON is a parse failure.
        assertEquals(188, Request.get().api("https://api.example/nocode").execute(PayModel.class).code());
        AlResult<PayModel> text = Request.get().api("https://api.example/text").execute(PayModel.class);
        assertEquals(188, text.code());
        assertEquals("Could not read the server reply", text.message());
    }

    @Test
    public void encodedBodyIsSentAsItIs() {
        replies.put("/raw", new Object[]{200, "{}"});
        Response response = Request.post().api("https://api.example/raw").body("ENCODED").execute();
        assertTrue(response.success());
        assertEquals("success", response.message());
        assertEquals("ENCODED", seen.get("body"));
        assertTrue(seen.get("type").startsWith("text/plain"));
    }

    @Test
    public void asyncFailuresBecomeTransportCodes() {
        replies.put("/broken", new Object[]{500, "{}"});
        replies.put("/ok", new Object[]{200, "{\"code\":200}"});
        AlResult<JSONModel> broken = await(listener ->
                Request.get().api("https://api.example/broken").execute(JSONModel.class, listener));
        assertEquals(186, broken.code());
        assertTrue(broken.isNetworkError());
        AlResult<Response> raw = await(listener ->
                Request.get().api("https://api.example/ok").execute(listener));
        assertEquals(200, raw.code());
        assertEquals("{\"code\":200}", raw.data().content());
    }

    @Test
    public void lintRulesAndSigning() throws Exception {
        JSONObject reply = new JSONObject("{\"code\":200,\"result\":{\"pay\":{}},\"name\":\"\"}");
        assertTrue(new JSONLint().same(200, "code").exist("result", "pay").on(reply));
        assertFalse(new JSONLint().exist("pay").on(reply));
        assertFalse(new JSONLint().notEmpty("name").on(reply));
        assertFalse(new JSONLint().notEmpty("result").on(new JSONObject("{\"result\":{}}")));
        assertFalse(new JSONLint().same(200, "missing").on(reply));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Sign.md5("abc"));
        assertEquals("YWJj", Encode.base64("abc"));
        assertEquals("a+b%26c", Encode.urlEncode("a b&c"));
    }

    private interface Call<T> {
        void run(AlListener<T> listener);
    }

    // Runs the main looper until the asynchronous answer arrives.
    private static <T> AlResult<T> await(Call<T> call) {
        AtomicReference<AlResult<T>> answer = new AtomicReference<>();
        call.run(answer::set);
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private static class PayModel implements ResponseModel {
        @Override
        public boolean isSuccess(int status, JSONObject json) {
            return new JSONLint().same(200, "code").on(json);
        }

        @Override
        public void parse(JSONObject json) {
        }
    }

    @Test
    public void bodyInAnUnknownCharsetIsNoJson() {
        Response response = new Response().setSuccess(true).setData("{}".getBytes(), 2)
                .setHeaders(Collections.singletonMap("Content-Type", "application/json; charset=x-unknown"));
        assertNull(response.json());
    }

    @Test
    public void headersMadeByTheCallerReachTheRequest() {
        Request request = Request.get().header(new Headers().add("X-Game", "g1"));
        assertEquals("g1", request.headers().get("X-Game"));
    }
}
