// Stand-in for the maker's anti-addiction (AAS) server: config, query, real-name, enter/check/timing/quit APIs on 127.0.0.1.
package com.netease.ntunisdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request must carry X-Client-Sign, the HMAC-SHA256 (hex) under the game's API key of the
 * method, the path with its query and the body; otherwise it is answered with HTTP 401. Players
 * are looked up by sdkuid: an adult (or unknown) player is not limited (subcode 4), a minor has
 * the seconds left that were given for today, which enter and timing report and timing and quit
 * use up (rm "11" marks a real-named minor); a trial player without real name is limited the same
 * way (rm "10", no real name), and the query and real-name check let him play; a player without
 * real name is refused with code 405, subcode 9.
 */
public final class AasServer implements HttpHandler {
    private static final int ADULT = 0;
    private static final int MINOR = 1;
    private static final int NO_REALNAME = 2;
    private static final int TRIAL = 3;

    private final HttpServer server;
    private final String gameId;
    private final String apiKey;
    private final Map<String, Integer> kinds = new HashMap<String, Integer>();
    private final Map<String, Long> secondsLeft = new HashMap<String, Long>();
    private int sessions;

    public AasServer(String gameId, String apiKey) throws IOException {
        this.gameId = gameId;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addMinor(String sdkUid, long secondsLeftToday) {
        kinds.put(sdkUid, MINOR);
        secondsLeft.put(sdkUid, secondsLeftToday);
    }

    /** A player who has not given a real name yet and may try the game for the seconds left today. */
    public synchronized void addTrialPlayer(String sdkUid, long secondsLeftToday) {
        kinds.put(sdkUid, TRIAL);
        secondsLeft.put(sdkUid, secondsLeftToday);
    }

    public synchronized void addPlayerWithoutRealname(String sdkUid) {
        kinds.put(sdkUid, NO_REALNAME);
    }

    public synchronized long getSecondsLeft(String sdkUid) {
        Long left = secondsLeft.get(sdkUid);
        return left == null ? -1 : left;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String pathAndQuery = exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            String sign = exchange.getRequestHeaders().getFirst("X-Client-Sign");
            if (sign == null || !sign.equals(hmacHex(method + pathAndQuery + body))) {
                send(exchange, 401, new JSONObject().put("code", 401).put("msg", "bad sign"));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONObject data = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            send(exchange, 200, answer(exchange.getRequestURI().getPath(), query, data));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query, JSONObject data) throws Exception {
        if ("/get_sdk_aas_config".equals(path)) {
            if (!gameId.equals(query.get("gameid"))) {
                return new JSONObject().put("code", 404).put("subcode", 1);
            }
            return new JSONObject().put("code", 200).put("subcode", 0).put("config", new JSONObject()
                    .put("aas_switch", new JSONObject().put("show_countdown", 2).put("show_detail", 2))
                    .put("aas", new JSONObject().put("rules_detail", "未成年人仅可在规定时段进行游戏。")
                            .put("invalid_realname_rule_header", "未实名的帐号无法进入游戏。")));
        }
        String uid = query.containsKey("sdkuid") ? query.get("sdkuid") : data.optString("sdkuid");
        int kind = kinds.containsKey(uid) ? kinds.get(uid) : ADULT;
        if ("/client_query_aas".equals(path)) {
            int ageRange = kind == ADULT ? 4 : (kind == MINOR ? 1 : -1);
            int guide = kind == ADULT ? 1 : (kind == NO_REALNAME ? 3 : 2);
            return new JSONObject().put("code", 200).put("subcode", 0).put("age_range", ageRange).put("aas_guide", guide);
        }
        if ("/is_need_realname".equals(path)) {
            return new JSONObject().put("code", 200).put("subcode", 0).put("force_realname", kind == NO_REALNAME)
                    .put("msg", kind == NO_REALNAME ? "请先完成实名认证" : "");
        }
        boolean quit = "/client_quit".equals(path);
        if (!quit && !"/client_enter".equals(path) && !"/check_enter".equals(path) && !"/client_timing".equals(path)) {
            return new JSONObject().put("code", 404).put("subcode", 0).put("msg", "no such api " + path);
        }
        if (kind == ADULT) {
            return new JSONObject().put("code", 200).put("subcode", 4).put("msg", "成年玩家不受防沉迷限制");
        }
        if (kind == NO_REALNAME) {
            return new JSONObject().put("code", 405).put("subcode", 9).put("msg", "请先完成实名认证");
        }
        String rm = kind == TRIAL ? "10" : "11";
        long left = Math.max(0, secondsLeft.get(uid) - data.optLong("online_time", 0));
        secondsLeft.put(uid, left);
        if (quit) {
            return new JSONObject().put("code", 200).put("subcode", 0);
        }
        if (left == 0) {
            return new JSONObject().put("code", 405).put("subcode", 10).put("rm", rm).put("msg", "今日游戏时长已用完");
        }
        String sn = data.optString("role_enter_sn");
        if (sn.isEmpty()) {
            sn = "sn-" + uid + "-" + (++sessions);
        }
        return new JSONObject().put("code", 200).put("subcode", 0).put("role_enter_sn", sn)
                .put("server_now", System.currentTimeMillis() / 1000).put("online_time_left", left)
                .put("online_time_limit", 5400).put("next_timing_time", 300).put("rm", rm)
                .put("online_msg", "今日剩余游戏时间%@分钟").put("msg_tip", "今日游戏时间已用完")
                .put("msg", "");
    }

    private String hmacHex(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
