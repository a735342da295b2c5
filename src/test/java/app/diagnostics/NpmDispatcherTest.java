package app.diagnostics;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NpmDispatcherTest {
    /** A client built after install reports each call's timings to the data callback. */
    @Test
    public void installedClientReportsItsCalls() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        BlockingQueue<String> records = new ArrayBlockingQueue<>(4);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        NpmDispatcher dispatcher = new NpmDispatcher();
        dispatcher.install(builder, records::add);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        try (Response response = builder.build().newCall(new Request.Builder().url(url).build()).execute()) {
            response.body().string();
        }
        String record = records.poll(5, TimeUnit.SECONDS);
        dispatcher.stop();
        server.stop(0);

        assertTrue(record != null && record.contains("/ping"));
    }
}
