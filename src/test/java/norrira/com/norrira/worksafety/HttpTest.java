/*
 * Tests HttpHelper and HttpRequester against a local HttpServer that records each request's
 * content type and raw body and replies with the current answer field. The callbacks from
 * strings() append either the result or the exception to results. Answers arrive on other threads,
 * so each test waits on the size of results through await. The tests cover form encoding, the lone
 * empty pair sent without params, empty and 403 answers, multipart field order, parsing into a
 * typed bean, and refusal of a raw callback.
 */
package norrira.com.norrira.worksafety;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import okhttp3.Request;
import android.content.Context;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.http.HttpRequester;
import norrira.com.norrira.worksafety.http.HttpRequester.Param;
import norrira.com.norrira.worksafety.http.HttpRequester.ResponseCallback;
import norrira.com.norrira.worksafety.http.bean.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest extends AppTestSupport {
    /**
     * The application context passed as the Context to each request call.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Written by the server's handler thread and read by the test thread. ISO_8859_1 maps each
     * byte to one char, so binary upload bytes survive and compare with new String(content,
     * ISO_8859_1).
     */
    private final List<String[]> got = new CopyOnWriteArrayList<>();  // content type, body (one char per byte)
    /**
     * Each finished request adds exactly one entry, so its size counts completed calls.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private HttpServer capture;
    /**
     * Read again on every request, so a test can change the reply between calls.
     */
    private String answer = "{\"code\":\"200\",\"msg\":\"ok\"}";

    /** A server on 127.0.0.1 that keeps each request's content type and body and answers with answer. */
    private String captureUrl() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", ex -> {
            got.add(new String[]{ex.getRequestHeaders().getFirst("Content-Type"), new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)});
            byte[] bytes = answer.getBytes();
            // In HttpServer, a length of 0 would mean a chunked body, so an empty answer must pass
            // -1 (no body) instead.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        capture.start();
        // The context "/" catches every path, so any path under this host reaches the same
        // handler.
        return "http://127.0.0.1:" + capture.getAddress().getPort() + "/worksafety/x.htm";
    }

    @After
    public void stopCapture() {
        // capture is only set by tests that call captureUrl.
        if (capture != null) {
            capture.stop(0);
        }
    }

    private ResponseCallback<String> strings() {
        return new ResponseCallback<String>() {
            public void onSuccess(String result) { results.add(result); }
            public void onFailure(Request request, Exception e) { results.add(e); }
        };
    }

    /**
     * Splits on '&' and then on '=', with limit -1 so an empty value survives. For example the
     * body "=" gives the single entry "" → "". Both sides are URL-decoded as UTF-8.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> out = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", -1);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return out;
    }

    @Test
    public void formRequestCarriesParamsAndGetOneEmptyParam() throws Exception {
        String url = captureUrl();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // The value contains CJK text, a space, '&' and '=', which all must be percent-encoded or
        // form() would split the value apart.
        params.put("workSafetyName", "滨江 a&b=c");
        params.put("parentId", "0");
        HttpHelper.getWithParams(app, url, params, strings());
        await(() -> results.size() == 1);
        assertTrue(got.get(0)[0].startsWith("application/x-www-form-urlencoded"));
        assertEquals(new TreeMap<>(params), form(got.get(0)[1]));
        assertEquals("{\"code\":\"200\",\"msg\":\"ok\"}", results.get(0));

        // Without params the body must still be the single empty pair "=".
        HttpHelper.get(app, url, strings());
        await(() -> results.size() == 2);
        assertEquals("=", got.get(1)[1]);
    }

    @Test
    public void emptyAnswerFailsAnd403StillReachesTheCallback() throws Exception {
        String url = captureUrl();
        // An empty body cannot be parsed, so the callback must get a JsonParseException through
        // onFailure.
        answer = "";
        HttpHelper.get(app, url, strings());
        await(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof JsonParseException);
        answer = "{\"code\":\"403\",\"msg\":\"\"}";
        // AppGlobal.loginRequired is static and shared with later tests, so finally restores false
        // even if the wait times out.
        AppGlobal.loginRequired = true;
        try {
            HttpHelper.get(app, url, strings());
            await(() -> results.size() == 2);
        } finally {
            AppGlobal.loginRequired = false;
        }
        // With the flag set, a 403 answer still reaches onSuccess unchanged as the raw string.
        assertEquals(answer, results.get(1));
    }

    @Test
    public void uploadCarriesFieldsThenFile() throws Exception {
        String url = captureUrl();
        File file = new File(app.getCacheDir(), "pic.png");
        // The bytes include CR, LF, 0 and 0xff, so any text conversion of the file content would
        // break the comparison below.
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};
        Files.write(file.toPath(), content);
        HttpHelper.upload(app, url, strings(), file, "file", new Param[]{new Param("userId", "1"), new Param("kind", "icon")});
        await(() -> results.size() == 1);
        assertEquals("multipart/form-data; boundary=AaB03x", got.get(0)[0]);
        String body = got.get(0)[1];
        int user = body.indexOf("Content-Disposition: form-data; name=\"userId\"");
        int kind = body.indexOf("Content-Disposition: form-data; name=\"kind\"");
        int part = body.indexOf("Content-Disposition: form-data; name=\"file\"; filename=\"pic.png\"");
        // The fields must come in array order, and the file part must come after both.
        assertTrue(user >= 0 && user < kind && kind < part);
        // Each field value sits between the blank line after its headers and the next boundary.
        assertTrue(body.substring(user, kind).contains("\r\n\r\n1\r\n--AaB03x"));
        assertTrue(body.substring(kind, part).contains("\r\n\r\nicon\r\n--AaB03x"));
        String filePart = body.substring(part);
        assertTrue(filePart.contains("Content-Type: image/png"));
        // The file bytes must arrive unchanged and be followed by the closing boundary
        // "--AaB03x--", so the file is the last part.
        assertTrue(filePart.contains("\r\n\r\n" + new String(content, ISO_8859_1) + "\r\n--AaB03x--"));
    }

    @Test
    public void typedCallbackGetsParsedBean() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("userName", "admin01");
        params.put("passWord", "e14fcd72fc01736928c70c08a0328de5");
        // The callback's type argument LoginResponse decides what the JSON answer is parsed into.
        // The test expects a parsed bean rather than a string.
        HttpRequester.request(app, "http://203.0.113.10:8181/worksafety/group/user/login.htm", params,
                new ResponseCallback<LoginResponse>() {
                    public void onSuccess(LoginResponse result) { results.add(result); }
                    public void onFailure(Request request, Exception e) { results.add(e); }
                });
        await(() -> results.size() == 1);
        LoginResponse bean = (LoginResponse) results.get(0);
        assertTrue(bean.isSuccess());
        assertEquals("张工", bean.getData().getNickName());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rawCallbackHasNoType() {
        try {
            // A raw anonymous ResponseCallback has no type argument. Its constructor must throw,
            // so fail() is reached only if construction succeeds.
            new ResponseCallback() {
                public void onSuccess(Object result) { }
                public void onFailure(Request request, Exception e) { }
            };
            fail();
        } catch (RuntimeException e) {
            assertEquals("Missing type parameter.", e.getMessage());
        }
    }
}
