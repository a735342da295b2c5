// Stand-in for the maker's pay-confirm server: answers the confirm SDK's pull/qrcode/confirm/cancel calls from the request, under the mpay server's /mpay where mpay's init points the SDK (MpayServerStandIn hands them here).
package com.netease.payconfirm.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Orders wait here per user until confirmed or cancelled. A request without game_id or device_id
 * is refused (code 1001); an unknown event is code 1501 (already handled). Each device's accounts
 * are the user ids its last pull sent; an order of a user not among them is not confirmed or
 * cancelled from that device (code 1502).
 */
public class ConfirmServerStandIn {
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    /** The accounts each device (game and device id) sent in its last pull, comma-framed. */
    private static final Map<String, String> deviceAccounts = new HashMap<>();

    public static final class Order {
        public final String eventId;
        public final String userId;
        public final String text;
        /** 0 waiting, 1 confirmed, 2 cancelled. */
        public volatile int state;
        public String eventFrom;

        Order(String eventId, String userId, String text) {
            this.eventId = eventId;
            this.userId = userId;
            this.text = text;
        }
    }

    /** Forgets the orders and the devices' accounts. */
    public static synchronized void clear() {
        orders.clear();
        deviceAccounts.clear();
    }

    /** A PC order of the user that waits for confirmation, as placing one would leave it. */
    public static synchronized Order placeOrder(String eventId, String userId, String text) {
        Order order = new Order(eventId, userId, text);
        orders.put(eventId, order);
        return order;
    }

    /** The user ids the device's last pull sent (comma-separated), or null. */
    public static synchronized String accountsOf(String gameId, String deviceId) {
        String users = deviceAccounts.get(gameId + "/" + deviceId);
        return users == null ? null : users.substring(1, users.length() - 1);
    }

    /** Answers a call under /api/payments/pay_confirm/ (the mpay server stand-in's, for the paths under its /mpay). */
    public static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        JSONObject answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized JSONObject answer(String action, Map<String, String> p) throws JSONException {
        if (isEmpty(p.get("game_id")) || isEmpty(p.get("device_id"))) {
            return new JSONObject().put("code", 1001).put("reason", "缺少游戏或设备信息");
        }
        switch (action) {
            case "pull_event": {
                String users = "," + p.get("user_ids") + ",";
                deviceAccounts.put(p.get("game_id") + "/" + p.get("device_id"), users);
                JSONObject ok = new JSONObject().put("code", 0).put("ngpush_enabled", true);
                for (Order o : orders.values()) {
                    if (o.state == 0 && users.contains("," + o.userId + ",")) {
                        return ok.put("event_id", o.eventId);
                    }
                }
                return ok;
            }
            case "qrcode_info": {
                Order o = orders.get(p.get("client_data"));
                if (o == null || o.state != 0) {
                    return new JSONObject().put("code", 0).put("qrcode_type", 1);
                }
                return new JSONObject().put("code", 0).put("qrcode_type", 0).put("qrcode_text", o.text)
                        .put("qrcode_info", new JSONObject().put("confirm_id", o.eventId).put("order_id", "order-" + o.eventId)
                                .put("user_id", o.userId).put("goods_name", o.text).put("price", "6.00"));
            }
            case "confirm":
            case "cancel": {
                Order o = orders.get(p.get("event_id"));
                if (o == null || o.state != 0) {
                    return new JSONObject().put("code", 1501).put("reason", "订单已处理");
                }
                String users = deviceAccounts.get(p.get("game_id") + "/" + p.get("device_id"));
                if (users == null || !users.contains("," + o.userId + ",")) {
                    return new JSONObject().put("code", 1502).put("reason", "订单不属于本设备的账号");
                }
                o.state = "confirm".equals(action) ? 1 : 2;
                o.eventFrom = p.get("event_from");
                return new JSONObject().put("code", 0).put("status", o.state).put("count", 1);
            }
            case "update_ngpush_token":
                return new JSONObject().put("code", isEmpty(p.get("ngpush_token")) ? 1002 : 0);
            default:
                return new JSONObject().put("code", 1404).put("reason", "unknown " + action);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
