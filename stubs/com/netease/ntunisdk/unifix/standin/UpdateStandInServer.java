// Stand-in for the maker's hot-fix update service (/api/v1/project/<project>/channel/<channel>/*), HTTPS on 127.0.0.1:443.
package com.netease.ntunisdk.unifix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Holds one published patch: the version it leads to, its diff and the signing-certificate hashes
 * of the build it was made from. A config query ("uniconfig", update_filter_code -1) is answered
 * with a patch for the version, name, package, project, channel, app key and server the request
 * names; every request (queries, filter reports, status reports) is kept in the order it came.
 */
public class UpdateStandInServer {
    private final HttpsServer server;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final int newVersionCode;
    private final String signSha1;
    private final String signMd5;

    public UpdateStandInServer(SSLContext sslContext, int newVersionCode, String signSha1, String signMd5) throws IOException {
        this.newVersionCode = newVersionCode;
        this.signSha1 = signSha1;
        this.signMd5 = signMd5;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/v1/project/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far, each with "path" added. */
    public List<JSONObject> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            request.put("path", path);
            requests.add(request);
            if (path.endsWith("/uniconfig") && request.optInt("update_filter_code", -1) == -1) {
                answer = new JSONObject().put("code", 200).put("msg", "").put("data", patchFor(request));
            } else {
                answer = new JSONObject().put("code", 200).put("msg", "");
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 500).put("msg", e.toString());
            } catch (Exception ignored) {
                // the message is only informative
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject patchFor(JSONObject request) throws Exception {
        String newName = request.optString("version_name") + ".1";
        return new JSONObject()
                .put("allow_unifix", 1)
                .put("old_apk_version_code", request.optInt("version_code"))
                .put("old_apk_version_name", request.optString("version_name"))
                .put("new_apk_version_code", newVersionCode)
                .put("new_apk_version_name", newName)
                .put("bundle_identifier", request.optString("bundle_identifier"))
                .put("project", request.optString("project"))
                .put("channel_id", request.optString("channel_id"))
                .put("appkey", request.optString("appkey"))
                .put("server_name", request.optString("server_name"))
                .put("diff_address", "https://update.service.example/files/" + newVersionCode + ".patch")
                .put("diff_name", newVersionCode + ".patch")
                .put("diff_md5", Integer.toHexString((newName + ".patch").hashCode()))
                .put("diff_size", 1024)
                .put("new_apk_md5", Integer.toHexString((newName + ".apk").hashCode()))
                .put("new_apk_size", 4096)
                .put("is_cps_apk", request.optInt("is_cps_apk"))
                .put("diff_arithmetic", 2)
                .put("overlay_installation", 0)
                .put("sign_sha1", signSha1)
                .put("sign_md5", signMd5);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }
}
