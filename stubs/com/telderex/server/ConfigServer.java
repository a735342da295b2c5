// Stand-in for the maker's config service (/v1/config/groove/<group>/<name>), on 127.0.0.1: answers the config stored under the name asked for.
package com.telderex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/config/groove/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject body = configs.get(path.substring(path.lastIndexOf('/') + 1));
            String answer;
            try {
                answer = body == null
                        ? new JSONObject().put("ret", new JSONObject().put("code", 404).put("msg", "no such config")).toString()
                        : new JSONObject().put("ret", new JSONObject().put("code", 0)).put("body", body).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Stores a config under its name: its body holds {@code key: value}. */
    public void put(String name, String key, JSONObject value) throws JSONException {
        configs.put(name, new JSONObject().put(key, value));
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/config/groove/33/" + name;
    }

    public void close() {
        server.stop(0);
    }
}
