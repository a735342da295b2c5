/*
 * Checks the HTTP request builder and RequestCall against a JDK HttpServer on a free local port.
 * The server echoes the query string and the X-Uid header for /info and answers 404 with a fixed
 * body for any other path. The callback records each outcome as "code body", so each assertion
 * compares the list of answers.
 */
package meltefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.okhttp.utils.HttpException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestCallTest {
    private HttpServer server;
    private String base;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = exchange.getRequestURI().getPath().equals("/info");
            // Only the path decides the answer; an /info request without a query would echo null.
            byte[] body = (known ? "{\"query\":\"" + query + "\",\"h\":\"" + exchange.getRequestHeaders().getFirst("X-Uid") + "\"}"
                    : "{\"code\":\"NOT_FOUND\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final JsonResponseConverter callback = new JsonResponseConverter() {
        @Override
        public void onSuccess(Object response, int code) {
            answers.add(code + " " + response);
        }

        @Override
        public void onFailure(Exception e, int code) {
            // For an HttpException the recorded text is the response body; otherwise it is the
            // exception message.
            answers.add(code + " " + (e instanceof HttpException ? ((HttpException) e).body() : e.getMessage()));
        }
    };

    private UrlRequestBuilder get(String path) {
        UrlRequestBuilder builder = HttpRequestFactory.get();
        builder.name = base + path;
        return builder;
    }

    @Test
    public void getSendsParamsInOrderAndHeadersAndHandsOnTheParsedJson() {
        get("/info").addParam2("uid", "7").addObjectParam("expire", 21600).addParam("X-Uid", "u7").build().execute(true, callback);
        // execute(true, …) has answered before returning. Parameters go into the query in the
        // order added, uid=7&expire=21600, while addParam becomes the X-Uid header.
        assertEquals("[200 {\"query\":\"uid=7&expire=21600\",\"h\":\"u7\"}]", answers.toString());
    }

    @Test
    public void queuedCallAnswersOnTheMainThreadAndServerErrorsCarryCodeAndBody() throws Exception {
        get("/missing").build().execute(false, callback);
        // execute(false, …) queues the call and posts the answer to the main looper, so the test
        // polls up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A 404 arrives through onFailure carrying the code and the body the server wrote.
        assertEquals("[404 {\"code\":\"NOT_FOUND\"}]", answers.toString());

        UrlRequestBuilder bad = HttpRequestFactory.get();
        bad.name = "not a url";
        // A URL that cannot be parsed fails with code -1 and the parser's message; one idle
        // delivers it.
        bad.build().execute(false, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertEquals("-1 unexpected url: not a url", answers.get(1));
    }

    @Test
    public void anUnsetTimeoutFallsBackTo20sOnceAnyIsSet() {
        RequestCall call = get("/info").build();
        call.readTimeout = 5000;
        // createCall builds timeoutClient from the timeouts: read stays at 5000 ms, and because
        // one timeout is set, the unset write and connect timeouts fall back to 20 s, or 20,000
        // ms.
        call.createCall(null);
        assertEquals(5000, call.timeoutClient.readTimeoutMillis());
        assertEquals(TimeUnit.SECONDS.toMillis(20), call.timeoutClient.writeTimeoutMillis());
        assertEquals(TimeUnit.SECONDS.toMillis(20), call.timeoutClient.connectTimeoutMillis());
    }
}
