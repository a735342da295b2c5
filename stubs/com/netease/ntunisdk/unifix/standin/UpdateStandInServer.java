// Stand-in for the maker's hot-fix update service (/api/v1/project/<project>/channel/<channel>/*, and the .so service /api/v2/project/<project>/so), HTTPS on 127.0.0.1:443.
package com.netease.ntunisdk.unifix.standin;

import com.github.sisong.HPatch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

/**
 * Holds one published patch: the build it was made from and the build it leads to (their diff in
 * the HPatch stand-in's format, served under /files/, with the MD5s and sizes of both), the version
 * it leads to and the signing-certificate hashes of the build it was made from; and the .so
 * libraries published for the installed version (each served zipped under /files/so/). A config
 * query ("uniconfig", update_filter_code -1) is answered with the patch for the version, name,
 * package, project, channel, app key and server the request names (with no patch published: none
 * allowed); a .so query with the libraries of its platform (ABI) as the next .so version. Every
 * request (queries, filter reports, status reports, downloads) is kept in the order it came.
 */
public class UpdateStandInServer {
    private final HttpsServer server;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final int newVersionCode;
    private final String signSha1;
    private final String signMd5;
    private byte[] diff;
    private String newApkMd5;
    private int newApkSize;
    private String soAbi;
    private String soName;
    private byte[] so;
    private byte[] soZip;

    /** The patch from the old build to the new one (both null: no patch published). */
    public UpdateStandInServer(SSLContext sslContext, byte[] oldApk, byte[] newApk, int newVersionCode, String signSha1, String signMd5) throws IOException {
        this.newVersionCode = newVersionCode;
        this.signSha1 = signSha1;
        this.signMd5 = signMd5;
        if (oldApk != null && newApk != null) {
            diff = diff(oldApk, newApk);
            newApkMd5 = md5(newApk);
            newApkSize = newApk.length;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/v1/project/", this::handle);
        server.createContext("/api/v2/project/", this::handle);
        server.createContext("/files/", this::download);
    }

    /** A .so library (its name) of the ABI, published for the installed version. */
    public void publishSo(String abi, String name, byte[] content) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        soAbi = abi;
        soName = name;
        so = content;
        soZip = zip.toByteArray();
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
            } else if (path.endsWith("/so")) {
                answer = new JSONObject().put("code", 200).put("msg", "").put("data", soFor(request));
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

    /** The published diff (/files/<version>.patch) or zipped .so (/files/so/<name>.zip); 404 for anything else. */
    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            requests.add(new JSONObject().put("path", path));
        } catch (Exception ignored) {
            // a path always goes in
        }
        byte[] body = diff != null && path.equals("/files/" + newVersionCode + ".patch") ? diff
                : soZip != null && path.equals("/files/so/" + soName + ".zip") ? soZip : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    private JSONObject patchFor(JSONObject request) throws Exception {
        if (diff == null) {
            return new JSONObject().put("allow_unifix", 0).put("pre_download", 0)
                    .put("new_apk_version_code", 0).put("new_apk_version_name", "");
        }
        String newName = request.optString("version_name") + ".1";
        return new JSONObject()
                .put("allow_unifix", 1)
                .put("pre_download", 0)
                .put("online_status", 1)
                .put("prompt_after", 1)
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
                .put("diff_md5", md5(diff))
                .put("diff_size", diff.length)
                .put("new_apk_name", "dtws-" + newName + ".apk")
                .put("new_apk_md5", newApkMd5)
                .put("new_apk_size", newApkSize)
                .put("is_cps_apk", request.optInt("is_cps_apk"))
                .put("diff_arithmetic", 1)
                .put("overlay_installation", 0)
                .put("forced_installation", 0)
                .put("sign_sha1", signSha1)
                .put("sign_md5", signMd5);
    }

    /** The next .so version of the installed one, with the libraries published for the asked platform. */
    private JSONObject soFor(JSONObject request) throws Exception {
        JSONArray libs = new JSONArray();
        if (so != null && soAbi.equals(request.optString("platform"))) {
            libs.put(new JSONObject().put("name", soName).put("size", so.length).put("md5", md5(so))
                    .put("address", "https://update.service.example/files/so/" + soName)
                    .put("zip_size", soZip.length).put("zip_md5", md5(soZip))
                    .put("zip_address", "https://update.service.example/files/so/" + soName + ".zip"));
        }
        int soVersion = request.optInt("so_version_code") + 1;
        return new JSONObject()
                .put("target_so_version_code", soVersion)
                .put("target_so_version_name", "so-" + soVersion)
                .put("so_list", libs)
                .put("allow_unifix", libs.length() > 0 ? 1 : 0)
                .put("forced_installation", 0)
                .put("apk_exist", false)
                .put("compatible", true)
                .put("forced_wifi", 0)
                .put("unforced_wifi", 0)
                .put("prompt_network", 0)
                .put("prompt_after", 1)
                .put("network_limitation", 1)
                .put("fault_tolerance", 1)
                .put("notification_prompt", 0);
    }

    /**
     * A diff in the HPatch stand-in's format: the bytes both builds start and end with are copied
     * from the old build, the rest is added.
     */
    private static byte[] diff(byte[] old, byte[] neu) throws IOException {
        int prefix = 0;
        while (prefix < old.length && prefix < neu.length && old[prefix] == neu[prefix]) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < old.length - prefix && suffix < neu.length - prefix
                && old[old.length - 1 - suffix] == neu[neu.length - 1 - suffix]) {
            suffix++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(HPatch.MAGIC.getBytes(StandardCharsets.US_ASCII));
        out.write('C');
        out.writeLong(0);
        out.writeLong(prefix);
        out.write('A');
        out.writeLong(neu.length - prefix - suffix);
        out.write(neu, prefix, neu.length - prefix - suffix);
        out.write('C');
        out.writeLong(old.length - suffix);
        out.writeLong(suffix);
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
