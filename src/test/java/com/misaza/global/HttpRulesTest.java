/*
 * Runs the SDK's HTTP layer against a real loopback server that is started before each test and
 * stopped after it. It covers URL and method checks in HttpTask, redirects and error statuses in
 * the builder-made HttpClient, and how non-200 replies, lost connectivity and server errors reach
 * ModelCallback.onError. It also covers routing of many requests fired at once, form and header
 * encoding, the device-bound DesCipher, and the sign check on the SDK test server. Background
 * callbacks are awaited through idleUntil from SdkTestBase, which also supplies app.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.misaza.global.config.Endpoints;
import com.misaza.global.http.FormParams;
import com.misaza.global.http.Headers;
import com.misaza.global.http.HttpClient;
import com.misaza.global.http.HttpRequest;
import com.misaza.global.http.HttpResponse;
import com.misaza.global.http.HttpTask;
import com.misaza.global.http.HttpUtils;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.util.DesCipher;
import com.misaza.global.util.JsonSigner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class HttpRulesTest extends SdkTestBase {
    /**
     * Recreated for every test on a fresh port, so no server state carries over between tests.
     */
    private HttpServer http;
    /**
     * Root URL with a trailing slash; tests append a bare path, e.g. base + "ok".
     */
    private String base;

    /** A server that redirects (/hop1 302 -> /ok, /hop2 301 -> /hop1), echoes the method (/ok) or the path as msg, or replies 201 / 500. */
    @Before
    public void startHttp() throws IOException {
        // Port 0 lets the OS choose a free port, which is read back from getAddress on the next
        // line.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", ex -> {
            // Drops the leading slash, so a request for /created yields the path "created".
            String path = ex.getRequestURI().getPath().substring(1);
            int status = path.equals("hop1") ? 302 : path.equals("hop2") ? 301 : path.equals("created") ? 201
                    : path.equals("fail") ? 500 : 200;
            // Both redirects use an absolute Location built from base: hop1 points at /ok and hop2
            // at /hop1, so reaching /ok from hop2 takes two hops.
            if (status == 302 || status == 301) ex.getResponseHeaders().set("Location", base + (status == 302 ? "ok" : "hop1"));
            // /ok answers with the bare request method, so a test can see which method arrived
            // after a redirect; any other path gets a code-0 envelope whose msg is the path, e.g.
            // /r7 gives msg "r7".
            byte[] body = (path.equals("ok") ? ex.getRequestMethod() : "{\"code\":0,\"msg\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            // The body length is known up front, so it is sent as a fixed Content-Length and the
            // body is written once.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
    }

    @After
    public void stopHttp() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        http.stop(0);
    }

    /** An envelope callback that hands each reply to the given functions. */
    private static ModelCallback<ApiResponse> callback(Consumer<ApiResponse> success, BiConsumer<Integer, String> error) {
        // newModel gives a fresh ApiResponse for each reply, and the fromCache flag is dropped
        // before the success function is called.
        return new ModelCallback<ApiResponse>() {
            public ApiResponse newModel() {
                return new ApiResponse();
            }

            public void onSuccess(ApiResponse model, boolean fromCache) {
                success.accept(model);
            }

            public void onError(int code, String msg) {
                error.accept(code, msg);
            }
        };
    }

    /**
     * Builds a default client with a single POST request and runs it on the test thread, so
     * exceptions reach assertThrows directly.
     */
    private HttpResponse execute(String url) throws Exception {
        return new HttpClient.ClientBuilder().build().setRequest(new HttpRequest.RequestBuilder().setUrl(url).usePost().build()).execute();
    }

    @Test
    public void taskAcceptsOnlyHttpSchemesAndGetOrPost() {
        // A non-http scheme, a relative path, an empty string and null are each rejected when
        // build runs, not later.
        for (String url : new String[]{"ftp://127.0.0.1/x", "/relative", "", null}) {
            assertThrows(IllegalArgumentException.class, () -> new HttpTask.TaskBuilder().setMethod("GET").setUrl(url).build());
        }
        // The scheme check ignores case, so an upper-case HTTPS URL builds without error.
        new HttpTask.TaskBuilder().setMethod("GET").setUrl("HTTPS://127.0.0.1/x").build();
        HttpTask put = new HttpTask.TaskBuilder().setMethod("PUT").setUrl(base + "ok").build();
        // A PUT task builds without error; the GET/POST rule is only applied when execute runs.
        assertThrows(IllegalArgumentException.class, put::execute);
        // An https POST without params goes out bodyless: here it fails to connect, as http does.
        HttpTask bodyless = new HttpTask.TaskBuilder().setMethod("POST").setUrl("https://127.0.0.1:1/x").build();
        // Port 1 on loopback refuses the connection, so the failure is an IOException from
        // connecting rather than a rejection of the empty body.
        assertThrows(IOException.class, bodyless::execute);
    }

    @Test
    public void clientFollowsOneRedirectAsPostAndFailsOnServerErrors() throws Exception {
        // The redirect flag is static and global; turning it off leaves any following to
        // HttpClient itself, and finally restores it so other tests are not affected.
        HttpURLConnection.setFollowRedirects(false);
        try {
            // hop1 gives a 302 to /ok, where the echoed method is POST, so exactly one hop was
            // followed and the method was kept.
            HttpResponse r = execute(base + "hop1");
            assertEquals(200, r.getStatusCode());
            assertEquals("POST", r.getBodyString().trim());
            // hop2 needs two hops (301 to hop1, then 302 to ok); only one is followed, so hop1's
            // 302 is returned as is.
            assertEquals(302, execute(base + "hop2").getStatusCode());
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
        // A 4xx/5xx throws from execute; RequestTask hands it on as onError(-1003).
        assertThrows(IOException.class, () -> execute(base + "fail"));
    }

    @Test
    public void non200ReplyReachesOnError() {
        // Thread-safe list, because callbacks land off the test thread while idleUntil polls the
        // size.
        List<String> errors = new CopyOnWriteArrayList<>();
        ModelCallback<ApiResponse> callback = callback(model -> errors.add("success"), (code, msg) -> errors.add(code + " " + msg));
        // 201 counts as an error: onError receives the HTTP status itself as the code, with the
        // generic network message.
        com.misaza.global.util.HttpClient.post(app, base + "created", new HashMap<>(), callback);
        idleUntil(() -> errors.size() == 1);
        // Clearing the active network makes the connectivity check fail before any request is
        // sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HttpUtils.getInstance().doRequest(app, base + "created", "a=1", callback);
        idleUntil(() -> errors.size() == 2);
        HttpUtils.getInstance().doRequest(app, base + "fail", "a=1", callback);
        idleUntil(() -> errors.size() == 3);
        // The expected order is the status code for the non-200 reply, then -1002 for no network,
        // then -1003 with an empty message for the server error.
        assertEquals(Arrays.asList("201 Network connection failed.", "-1002 Network connection failed.", "-1003 "), errors);
    }

    @Test
    public void requestsFiredTogetherEachGetTheirOwnReply() {
        // Up to 100 callbacks may write at the same time, hence the concurrent map.
        Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
        // Each request has its own path, which the server echoes as msg, so a reply handed to the
        // wrong callback would store a mismatched value.
        for (int i = 0; i < 100; i++) {
            String path = "r" + i;
            com.misaza.global.util.HttpClient.post(app, base + path, new HashMap<>(),
                    callback(model -> replies.put(path, model.getMsg()), (code, msg) -> replies.put(path, "error " + code)));
        }
        // An error reply stores "error <code>" under its path, which the checks below would catch.
        idleUntil(() -> replies.size() == 100);
        for (int i = 0; i < 100; i++) {
            assertEquals("r" + i, replies.get("r" + i));
        }
    }

    @Test
    public void formParamsAndHeaders() {
        FormParams params = new FormParams.FormParamsBuilder().build();
        assertEquals("", params.toString());
        params.getParams().put("a b", "c&d=é");
        // Space becomes +, & and = are percent-escaped, and é becomes its two UTF-8 bytes %C3%A9.
        assertEquals("a+b=c%26d%3D%C3%A9", params.toString());
        params.getParams().put("x", "1");
        // The pairs are sorted before comparing because the test does not fix the order in which
        // the map yields them.
        assertEquals(Arrays.asList("a+b=c%26d%3D%C3%A9", "x=1"), Arrays.asList(params.toString().split("&")).stream().sorted().toList());

        Map<String, List<String>> fields = new HashMap<>();
        fields.put("Set-Cookie", Arrays.asList("a=1", "b=2"));
        fields.put("Empty", null);
        Headers headers = new Headers.HeadersBuilder().addAll(fields).build();
        // Several values for one field are joined with ';' and no space.
        assertEquals("a=1;b=2", headers.getHeader("Set-Cookie"));
        // The lookup matches the exact case, and an unknown name gives an empty string rather than
        // null.
        assertEquals("", headers.getHeader("set-cookie"));
        // A field whose value list is null also reads as an empty string.
        assertEquals("", headers.getHeader("Empty"));
    }

    @Test
    public void desCipherRoundTripBoundToDevice() {
        String sealed = DesCipher.encrypt("suid=100001&token=é", "device-1");
        // The same device string round-trips the text, non-ASCII characters included.
        assertEquals("suid=100001&token=é", DesCipher.decrypt(sealed, "device-1"));
        // Opening with another device string gives null rather than garbled text or an exception.
        assertNull(DesCipher.decrypt(sealed, "device-2"));
    }

    @Test
    public void serverChecksTheRequestSign() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Only the envelope code of each reply is recorded; both calls are expected to succeed at
        // the HTTP level.
        ModelCallback<ApiResponse> callback = callback(model -> codes.add(model.getCode()), (code, msg) -> { });
        Map<String, Object> params = new HashMap<>();
        params.put("smd5", "x");
        params.put("level", 3);
        // Signed with the configured product key, so the test server answers code 0.
        com.misaza.global.util.HttpClient.post(app, Endpoints.ApiPath.INIT.getUrl(), params, callback);
        idleUntil(() -> codes.size() == 1);
        // A mismatched key spoils the sign, and the server answers -1 inside a normal reply;
        // finally puts back the key the rest of the suite uses.
        SDKManager.getConfig().setProductKey("wrong-key");
        try {
            com.misaza.global.util.HttpClient.post(app, Endpoints.ApiPath.INIT.getUrl(), params, callback);
            idleUntil(() -> codes.size() == 2);
        } finally {
            SDKManager.getConfig().setProductKey("demo-product-key");
        }
        assertEquals(Arrays.asList(0, -1), codes);

        // The request parameter is encoded in key order, whatever the map's own order.
        Map<String, Object> ab = new LinkedHashMap<>();
        ab.put("a", 1);
        ab.put("b", 2);
        Map<String, Object> ba = new LinkedHashMap<>();
        ba.put("b", 2);
        ba.put("a", 1);
        // The same entries inserted in opposite orders must encode identically, which any sign
        // taken over this encoding relies on.
        assertEquals(JsonSigner.encodeParams(ab), JsonSigner.encodeParams(ba));
    }
}
