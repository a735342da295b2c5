package com.valtetor.cloud.game;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * A file server on 127.0.0.1 for the tests: GET /files/NAME answers the bytes given for NAME.
 */
public class TestFileServer implements AutoCloseable {

    private final HttpServer server;

    public TestFileServer(String name, byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/" + name, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * FileProvider keeps the roots it read in a static cache, and Robolectric gives each test its
     * own files folder: a test that installs a download forgets the roots of the tests before it.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
