// Stand-in for the live service's LBS (/mlbs/getmoblink: the TCP link's addresses), word filter, voice ticket service, live-end report and phone login check (api.example), HTTPS on 127.0.0.1:443.
package com.netease.cc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Answers code 0 with the link addresses ("ip:port") it was given, to a request that names the
 * device type; a request without it gets code 1 and no addresses. Each request's query is kept.
 */
public class LbsStandInServer {
    private final HttpsServer server;
    private final List<String> links;
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    /** Set by a test: the voice ticket service refuses every request, as when it has no ticket to give. */
    public volatile boolean refuseVoiceTickets;
    /** Set by a test: the voice ticket service answers every request with HTTP 500 and no body. */
    public volatile boolean failVoiceTickets;
    public volatile int voiceTicketRequests;

    public LbsStandInServer(SSLContext sslContext, List<String> links) throws IOException {
        this.links = links;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/mlbs/getmoblink", this::handle);
        server.createContext("/wordfilter/validate", this::validate);
        server.createContext("/v1/voice/ticket", this::voiceTicket);
        server.createContext("/v1/livemetric/end_live", this::endLive);
        server.createContext("/v1/moblogin/check", this::checkPhoneLogin);
    }

    /** The check of a URS phone login (form "mobileid", "urs_token"): code OK for a token URS gave, else 401. */
    private void checkPhoneLogin(HttpExchange exchange) throws IOException {
        String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String token = "";
        String mobileId = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("urs_token=")) {
                token = URLDecoder.decode(pair.substring(10), "UTF-8");
            } else if (pair.startsWith("mobileid=")) {
                mobileId = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        JSONObject answer = new JSONObject();
        try {
            boolean known = !mobileId.isEmpty() && phoneTokens.contains(token);
            answer.put("code", known ? "OK" : "401").put("mobileid", mobileId);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, answer);
    }

    /** The end of a live ("uid", "live_time"): the c-tickets the account has received ("journal"). */
    private void endLive(HttpExchange exchange) throws IOException {
        String uid = "";
        String query = exchange.getRequestURI().getQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("uid=")) {
                uid = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        Integer journal = ctickets.get(uid);
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", 0).put("data", new JSONObject().put("uid", uid).put("journal", journal == null ? 0 : journal));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, answer);
    }

    /**
     * The voice ticket: the posted request (the voice node's "req") comes back as the ticket's
     * info with a fresh ticket id under code "OK"; refused, the code says so and no ticket is made.
     */
    private void voiceTicket(HttpExchange exchange) throws IOException {
        String req = new String(readAll(exchange.getRequestBody()), "UTF-8");
        voiceTicketRequests++;
        if (failVoiceTickets) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            new JSONObject(req);
            if (refuseVoiceTickets) {
                answer.put("code", "NO_TICKET").put("data", new JSONObject());
            } else {
                answer.put("code", "OK").put("data", new JSONObject()
                        .put("ticket", Long.toHexString(System.nanoTime())).put("info", req));
            }
        } catch (Exception e) {
            answer = new JSONObject();
        }
        send(exchange, answer);
    }

    /** C-tickets an account (uid) has received, as the test has its viewers give them. */
    public final Map<String, Integer> ctickets = new ConcurrentHashMap<>();

    /** Phone tokens URS has handed out, as the test passes them on from the URS service. */
    public final Set<String> phoneTokens = ConcurrentHashMap.newKeySet();

    /** Words the word filter refuses, as the test has them listed. */
    public final Set<String> blockedWords = ConcurrentHashMap.newKeySet();

    /** The word filter: the posted word (form field "word") is answered as allowed unless it is listed as blocked. */
    private void validate(HttpExchange exchange) throws IOException {
        String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
        JSONObject answer = new JSONObject();
        try {
            for (String pair : form.split("&")) {
                if (pair.startsWith("word=")) {
                    String word = URLDecoder.decode(pair.substring(5), "UTF-8");
                    answer.put(word, !blockedWords.contains(word));
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, answer);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        queries.add(query == null ? "" : query);
        JSONObject answer = new JSONObject();
        try {
            if (query != null && query.contains("dev_type=")) {
                answer.put("code", 0).put("data", new JSONArray(links)).put("ipinfo", "");
            } else {
                answer.put("code", 1);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, answer);
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
