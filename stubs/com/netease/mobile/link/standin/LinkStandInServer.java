// Stand-in for the maker's phone-link service (/mlink/v1/*), HTTPS on 127.0.0.1:443.
package com.netease.mobile.link.standin;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Keeps accounts (uid: linked and former phone) and the SMS codes it "sent" (readable through
 * smsCode, as a phone would show them). An account with a phone needs action (type 2) when it must
 * be re-verified or the request is to change or verify it; otherwise it is fine (1), or has none (0). A game without app_id is refused with 4006; a request
 * without the account's ticket with 401; a wrong SMS code with 3001.
 */
public class LinkStandInServer {
    /**
     * Each request under /mlink/v1/ is read as a URL-encoded form and answered with HTTP 200 and a
     * JSON body of code, msg and optional data, so refusals and thrown exceptions (code 500)
     * travel in that body. Apart from prepare, every path needs a uid and token, and every path
     * after account also needs the ticket that the latest account call stored on the Account,
     * which is created on first use of the uid. bind links the number named by a one-pass token
     * (its third colon-separated part), the linked or former phone (modes 6 and 3), or the
     * SMS-checked number, and moves a different previous phone to history; verify restores the
     * former phone after its SMS code or the number itself.
     */
    public static final class Account {
        public volatile String mobile = "";
        public volatile String history = "";
        public volatile boolean needReverify;
        volatile String ticket;
    }

    private final HttpsServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public LinkStandInServer(SSLContext sslContext) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/mlink/v1/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Account account(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    /** The last code sent to the phone. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().substring("/mlink/v1/".length());
            answer = answer(path, form);
        } catch (Exception e) {
            answer = reply(500, e.toString(), null);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        if (path.equals("prepare")) {
            if (empty(form.get("app_id"))) {
                return reply(4006, "This game has no phone linking", null);
            }
            JSONObject terms = new JSONObject().put("name", "Terms").put("url", "https://mobile-link.example/terms");
            return reply(200, "", new JSONObject().put("one_pass", true)
                    .put("agreements", new JSONObject().put("default", terms)));
        }
        String uid = form.get("uid");
        if (empty(uid) || empty(form.get("token"))) {
            return reply(401, "Log in first", null);
        }
        Account account = account(uid);
        if (path.equals("account")) {
            account.ticket = UUID.randomUUID().toString();
            String action = form.get("action");
            boolean change = "update".equals(action) || "force_update".equals(action) || "verify".equals(action)
                    || "status_verify".equals(action);
            int type = empty(account.mobile) ? 0 : account.needReverify || change ? 2 : 1;
            return reply(200, "", new JSONObject().put("ticket", account.ticket).put("type", type)
                    .put("link_mobile", account.mobile).put("history_mobile", account.history)
                    .put("need_reverify", account.needReverify).put("agreement_key", "default"));
        }
        if (account.ticket == null || !account.ticket.equals(form.get("ticket"))) {
            return reply(401, "Session expired", null);
        }
        String mobile = form.get("mobile");
        switch (path) {
            case "sms/send": {
                if (empty(mobile) || !mobile.replace("-", "").matches("[0-9]{5,}")) {
                    return reply(3003, "Not a phone number", null);
                }
                smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return reply(200, "", new JSONObject());
            }
            case "mobile/check":
                return mobile != null && mobile.equals(account.mobile) ? reply(200, "", new JSONObject())
                        : reply(3002, "Not the linked phone", null);
            case "verify": {
                String sent = form.get("sms_code") != null ? smsCodes.get(account.history) : null;
                boolean ok = form.get("sms_code") != null ? form.get("sms_code").equals(sent)
                        : mobile != null && mobile.equals(account.history);
                if (!ok) {
                    return reply(3001, "Wrong phone or code", null);
                }
                account.mobile = account.history;
                return reply(200, "", new JSONObject().put("mobile", account.mobile).put("title", "Phone linked"));
            }
            case "bind":
                return bind(account, form, mobile);
            default:
                return reply(404, "No such request", null);
        }
    }

    private JSONObject bind(Account account, Map<String, String> form, String mobile) throws Exception {
        String linked;
        if ("1".equals(form.get("type"))) {
            String[] token = new String(Base64.getDecoder().decode(form.get("onepass_token")), "UTF-8").split(":");
            linked = token.length == 3 ? token[2] : null;
        } else if ("6".equals(form.get("mode")) || "3".equals(form.get("mode"))) {
            if (account.needReverify) {
                return reply(3009, "Verify the phone first", null);
            }
            linked = "3".equals(form.get("mode")) ? account.history : account.mobile;
        } else {
            String target = "5".equals(form.get("flow_type")) ? account.mobile : mobile;
            String sent = smsCodes.get(target);
            if (sent == null || !sent.equals(form.get("sms_code"))) {
                return reply(3001, "Wrong SMS code", null);
            }
            linked = target;
            if ("2".equals(form.get("sub_flow_type"))) {
                account.needReverify = false;
                return reply(200, "", new JSONObject().put("status", 0).put("mobile", account.mobile));
            }
        }
        if (empty(linked)) {
            return reply(3003, "Not a phone number", null);
        }
        if (!empty(account.mobile) && !account.mobile.equals(linked)) {
            account.history = account.mobile;
        }
        account.mobile = linked;
        account.needReverify = false;
        return reply(200, "", new JSONObject().put("status", 0).put("type", 0).put("mobile", linked));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put("msg", msg);
            if (data != null) {
                o.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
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
