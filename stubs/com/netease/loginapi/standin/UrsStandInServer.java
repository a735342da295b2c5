// Stand-in for the maker's login (URS) service: install registration, SMS login, config update, QR pre-auth; HTTPS on 127.0.0.1:443.
package com.netease.loginapi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Registers installs (product + package + 32-hex signature) with an id and key; sends SMS codes
 * (readable through smsCode, as the phone would show them; the fourth request for one phone is
 * refused with 411 and an unlock code); logs in with a code (413 wrong, 412 after three wrong);
 * hands out a new key when an install's key was renewed (announced by the isUpdateConfig header);
 * pre-authorises a QR login (201, waiting for the user's confirmation).
 */
public class UrsStandInServer {
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Set<String> renewed = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> sends = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrong = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public volatile String lastSign;
    public volatile String lastHost;

    public UrsStandInServer(SSLContext sslContext) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public String key(String id) {
        return keys.get(id);
    }

    /** Gives the install a new key; its next answers announce it. */
    public void renewKey(String id) {
        keys.put(id, hex(16));
        renewed.add(id);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        lastHost = exchange.getRequestHeaders().getFirst("Host");
        String id = form.get("id");
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), form, id);
        } catch (Exception e) {
            answer = new JSONObject();
        }
        if (id != null && renewed.contains(id)) {
            exchange.getResponseHeaders().set("isUpdateConfig", "true");
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> form, String id) throws Exception {
        if (path.equals("/yd/sdk/init")) {
            lastSign = form.get("sign");
            if (empty(form.get("product")) || empty(form.get("pkg")) || lastSign == null
                    || !lastSign.matches("[0-9A-F]{32}")) {
                return reply(401, "Unknown app");
            }
            String newId = hex(8);
            keys.put(newId, hex(16));
            return reply(200, "").put("id", newId).put("key", keys.get(newId));
        }
        if (id == null || !keys.containsKey(id)) {
            return reply(401, "Unknown install");
        }
        String mobile = form.get("mobile");
        switch (path) {
            case "/yd/sdk/sms/send": {
                if (empty(mobile) || !mobile.matches("[0-9]{11}")) {
                    return reply(400, "Not a phone number");
                }
                int n = sends.merge(mobile, 1, Integer::sum);
                if (n > 3) {
                    return reply(411, "Too many codes").put("unlock_code", "UL" + mobile.substring(7))
                            .put("number", "10690000");
                }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                wrong.remove(mobile);
                return reply(200, "");
            }
            case "/yd/sdk/sms/verify": {
                String sent = codes.get(mobile == null ? "" : mobile);
                if (wrong.getOrDefault(mobile, 0) >= 3) {
                    return reply(412, "Too many wrong codes");
                }
                if (sent == null || !sent.equals(form.get("code"))) {
                    wrong.merge(mobile, 1, Integer::sum);
                    return reply(413, "Wrong code");
                }
                codes.remove(mobile);
                String token = hex(16);
                tokens.put(mobile, token);
                return reply(200, "").put("username", mobile + "@mobile.login.example").put("token", token);
            }
            case "/interfaces/updateConfig.do":
                renewed.remove(id);
                return reply(200, "").put("key", keys.get(id));
            case "/yd/sdk/qr/preauth":
                if (empty(form.get("username")) || empty(form.get("ticket"))) {
                    return reply(400, "Log in first");
                }
                return reply(201, "Waiting for confirmation");
            default:
                return reply(404, "No such request");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject reply(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
