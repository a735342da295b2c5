// Stand-in for the maker's common server: the real-name guide query (GET /api/users/query_realname_guide) on 127.0.0.1.
package com.netease.ntunisdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Users whose real name is still missing get a guide message; any other user gets need_guide 0.
 * A request without game_id or user_id gets code 400.
 */
public final class CommonServer implements HttpHandler {
    private final HttpServer server;
    private final Set<String> unverifiedUsers = new HashSet<String>();

    public CommonServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/users/query_realname_guide", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void addUnverifiedUser(String userId) {
        unverifiedUsers.add(userId);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String gameId = null;
        String userId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if ("game_id".equals(kv[0])) {
                gameId = value;
            } else if ("user_id".equals(kv[0])) {
                userId = value;
            }
        }
        JSONObject answer = new JSONObject();
        try {
            if (gameId == null || gameId.isEmpty() || userId == null || userId.isEmpty()) {
                answer.put("code", 400);
            } else {
                boolean needGuide;
                synchronized (this) {
                    needGuide = unverifiedUsers.contains(userId);
                }
                answer.put("code", 0);
                answer.put("need_guide", needGuide ? 1 : 0);
                answer.put("realname_guide_msg", needGuide ? "帐号" + userId + "尚未实名，请尽快完成实名认证。" : "");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
