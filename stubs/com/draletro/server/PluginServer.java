// Stand-in for the cloud-play vendor's plugin config and download servers, on 127.0.0.1.
// GET .../litesdkloader?access_key=..&lite_sdk_version=.. answers the plugin info for that key;
// GET /plugin/<version>.apk serves a plugin package (classes.dex and the native libs per ABI).
package com.draletro.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PluginServer implements Runnable {
    private static final String[] ABIS = {"armeabi-v7a", "arm64-v8a", "x86", "x86_64"};
    private static final String[] LIBS = {"liblightplay-coree.so", "libxrtc_router.so"};

    private final ServerSocket server;
    /** The md5 the config answers; null answers the served package's own md5. */
    public volatile String announcedMd5;
    public volatile int requests;

    public PluginServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "plugin-server");
        t.setDaemon(true);
        t.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                requests++;
                handle(s);
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        String[] line = head.toString().split(" ");
        String path = line.length > 1 ? line[1] : "/";
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        byte[] body;
        String type = "application/json";
        int code = 200;
        if (path.endsWith("/litesdkloader") || path.endsWith("/litesdkloader-test")) {
            String key = param(query, "access_key");
            String version = param(query, "lite_sdk_version");
            if (key == null || key.isEmpty()) {
                body = "{\"ret\":{\"code\":1001,\"msg\":\"access_key missing\"}}".getBytes(StandardCharsets.UTF_8);
            } else {
                String md5 = announcedMd5 != null ? announcedMd5 : md5(pluginPackage(version));
                body = ("{\"ret\":{\"code\":0},\"body\":{\"version\":\"" + version + "\",\"url\":\"" + baseUrl()
                        + "/plugin/" + version + ".apk\",\"md5\":\"" + md5 + "\"}}").getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/plugin/") && path.endsWith(".apk")) {
            body = pluginPackage(path.substring(8, path.length() - 4));
            type = "application/vnd.android.package-archive";
        } else {
            code = 404;
            body = new byte[0];
        }
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String param(String query, String name) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return kv.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The package for a version: the same bytes for the same version. */
    public static byte[] pluginPackage(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "classes.dex", "dex " + version);
            for (String abi : ABIS) {
                for (String lib : LIBS) {
                    entry(zip, "lib/" + abi + "/" + lib, lib + " " + abi + " " + version);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String content) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    public static String md5(byte[] data) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
