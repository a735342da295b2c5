// Stand-in for the face-check vendor's certification service and the NOS upload server it hands
// out tokens for: one HTTPS server on 127.0.0.1:443 that answers from what each request carries.
// The SDK's host names (certification[-dev].sdk-vendor.example, nos-upload.example) are pointed at
// this machine by the hosts file the tests run with.
package com.netease.glfacedetect.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;

/**
 * Users are known by the token their game hands the SDK (Cer-Token). A user whose name or ID
 * number is missing is answered with empty masks, which the SDK treats as not valid.
 */
public class CertificationServer {

    private static final String PREFIX = "/v1/certification/sdk/slim/";
    private static final String BUCKET = "gl-facedetect";

    private final HttpsServer server;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public CertificationServer(SSLContext sslContext) throws IOException {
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

    /**
     * Makes the user with this token known, as the game's server does when it issues the token.
     */
    public void addUser(String token, String name, String idNumber) {
        users.put(token, new String[]{name, idNumber});
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(PREFIX)) {
                answer(exchange, 200, certification(path.substring(PREFIX.length()),
                        exchange.getRequestHeaders().getFirst("Cer-Token"), body).toString());
            } else {
                answer(exchange, upload(path, exchange.getRequestHeaders().getFirst("x-nos-token"), body), "{}");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{}");
        }
    }

    private JSONObject certification(String api, String token, byte[] body) throws JSONException {
        String[] user = token == null ? null : users.get(token);
        if (user == null) {
            return new JSONObject().put("code", 804).put("errmsg", "非法操作");
        }
        JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject result;
        switch (api) {
            case "real-name/info":
                result = new JSONObject().put("nameMask", mask(user[0], 0, 1)).put("idNumMask", mask(user[1], 1, 1));
                break;
            case "procedure/check":
                result = new JSONObject();
                break;
            case "bio-detect/init":
                JSONObject action = new JSONObject().put("currentFaceAction", -1).put("sendImageTopK", 2)
                        .put("faceActionMaxTime", 30).put("SDKParams", new JSONArray()).put("uploadVideo", true);
                JSONArray colours = new JSONArray()
                        .put(colour(255, 0, 0)).put(colour(0, 255, 0)).put(colour(0, 0, 255));
                result = new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("actionValue", action.toString()).put("mask", false).put("rgbGValue", colours);
                break;
            case "nos/awarded":
                return new JSONObject().put("code", 200).put("result", awardTokens(request.getJSONArray("tokenRequestList")));
            case "bio-detect/check":
                result = new JSONObject().put("checkResult",
                        uploaded(request.optString("videoNosKey")) && uploaded(request.optString("faceInfoKey")));
                break;
            case "face-recognition/face-validate":
                boolean valid = uploaded(request.optString("faceVideoNosKey"))
                        && holdsEntries(objects.get(request.optString("faceInfoKey")));
                result = new JSONObject().put("check", true).put("valid", valid)
                        .put("msg", valid ? "认证成功" : "人脸信息无效");
                break;
            default:
                return new JSONObject().put("code", 404).put("errmsg", "unknown api");
        }
        return new JSONObject().put("code", 200).put("result", result);
    }

    private static JSONObject colour(int r, int g, int b) throws JSONException {
        return new JSONObject().put("r", r).put("g", g).put("b", b).put("time", 300).put("step_time", 100);
    }

    private JSONArray awardTokens(JSONArray requests) throws JSONException {
        JSONArray tokens = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            String suffix = requests.getJSONObject(i).optString("suffix", "bin");
            String object = UUID.randomUUID() + "." + suffix;
            String token = UUID.randomUUID().toString();
            uploadTokens.put(BUCKET + "/" + object, token);
            tokens.put(new JSONObject().put("bucket", BUCKET).put("objectName", object).put("token", token));
        }
        return tokens;
    }

    /**
     * An upload is taken only with the token issued for that object.
     */
    private int upload(String path, String token, byte[] body) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        String expected = uploadTokens.get(key);
        if (expected == null || !expected.equals(token)) {
            return 403;
        }
        objects.put(key.substring(BUCKET.length() + 1), body);
        return 200;
    }

    private boolean uploaded(String object) {
        byte[] data = objects.get(object);
        return data != null && data.length > 0;
    }

    private static boolean holdsEntries(byte[] zip) {
        if (zip == null) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            return in.getNextEntry() != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the first keepHead and last keepTail characters and stars the rest; "" when missing.
     */
    private static String mask(String value, int keepHead, int keepTail) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            boolean keep = i < keepHead || i >= value.length() - keepTail;
            masked.append(keep ? value.charAt(i) : '*');
        }
        return masked.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
