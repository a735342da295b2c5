/*
 * Runs network diagnostics through one shared instance that owns a bounded request queue and, once
 * started, a single worker thread that consumes it. getInstance creates the instance from the
 * first config it sees, and startWorker must then be called to hand the queue to a DiagnoseWorker
 * on a single-thread executor. Separately, the static fetchNsInfo fetches name-server information
 * over HTTP and does not depend on the instance: it resolves a URL and method, performs the
 * request, and returns either the body or a message explaining why no usable body came back.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class NetDiagnoser {
    //工作线程是否已启动
    public static volatile boolean started = false;
    //ping命令模式
    public enum PingMode {
        AUTO("a"),
        UDP("-U"),
        ICMP("-I");

        PingMode(String param) {
        }
    }

    public static final PingMode defaultMode = PingMode.AUTO;

    public enum DiagnoseType {
        NETDIAGNO, PING, TRACEROUTE, NSINFO
    }
    /**
     * Shared singleton, set only by getInstance and never reset.
     */
    public static NetDiagnoser instance;
    //请求队列
    public BlockingQueue<DiagnoseRequest> queue;
    //工作线程
    public DiagnoseWorker worker;
    //在单独线程中执行诊断
    public ExecutorService executor;
    public DiagnoseConfig config;

    public NetDiagnoser(DiagnoseConfig config) {

        // Capacity comes from the config and bounds how many requests can wait;
        // LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException.
        queue = new LinkedBlockingQueue<DiagnoseRequest>(config.getQueueCapacity());
        this.config = config;
    }


    /**
     * 获取诊断器实例
     */
    synchronized public static NetDiagnoser getInstance(DiagnoseConfig config) {
        // Only the first call's config is used; later calls get the same instance and their config
        // argument is ignored.
        if (instance == null) {
            instance = new NetDiagnoser(config);
        }
        return instance;
    }

    /**
     * 启动工作线程
     */
    public final synchronized void startWorker() {
        // The flag is static and is checked and set under the lock, so repeated calls on the
        // instance start at most one worker; that worker consumes the same queue created in the
        // constructor.
        if (started)
            return;
        started = true;
        worker = new DiagnoseWorker(queue);
        executor = Executors.newSingleThreadExecutor();
        executor.submit(worker);
    }

    public static boolean isAvailable() {
        return true;
    }

    public static String fetchNsInfo() throws Exception {
        String jsonBody = null;
        NetResponse response = new NetResponse(6, null, null);
        // Each case maps responseFormat to a URL and HTTP method; case 6, matching the 6 passed to
        // the constructor above, uses a fixed info URL with GET.
        switch (response.responseFormat) {
            case 0:
                response.url = response.buildUrl("data");
                response.method = "POST";
                break;
            case 1:
                response.url = response.buildUrl("diagnose");
                response.method = "POST";
                break;
            case 3:
                response.url = response.buildUrl("api/v1/log");
                response.method = "POST";
                break;
            case 4:
                response.url = response.buildUrl("api/v1/getconfig");
                response.method = "GET";
                break;
            case 5:
                response.url = response.buildUrl("api/config/getClientIp");
                response.method = "GET";
                break;
            case 6:
                response.url = "http://nstool.example/info.js";
                response.method = "GET";
                break;
            case 7:
                response.url = response.buildUrl("anr");
                response.method = "POST";
                break;
            case 8:
                response.url = response.buildUrl("anr/startUser");
                response.method = "POST";
                break;
            case 9:
                response.url = response.buildUrl("mobile/urlNotUpload");
                response.method = "POST";
                break;
            case 10:
                response.url = response.buildUrl("webview");
                response.method = "POST";
                break;
            case 11:
                response.url = "http://mam.example/" + "api/config/getClientIp";
                response.method = "GET";
                break;
            case 12:
                response.url = response.buildUrl("cdn/govern");
                response.method = "POST";
                break;
            default:
                break;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(response.url).openConnection();
            connection.setRequestMethod(response.method);
            // Headers with null values are skipped.
            if (response.headers != null && response.headers.size() > 0) {
                for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                    if (entry.getValue() != null) {
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Waits up to 5 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            // Only POST writes the body, so a GET never touches response.body.
            if (response.method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(30000);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(response.body);
                outputStream.close();
            }
            // Only a 200 response body is read; other codes leave the body null and exceptions are rethrown.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                jsonBody = response.readBody(connection.getInputStream());
            }
        } catch (Exception e) {
            String error = "getResponseWithURLConnection Exception : " + e.getMessage();
            // The original exception propagates unchanged after finally disconnects the
            // connection.
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Empty or unusable responses come back as descriptive strings rather than exceptions, so callers cannot tell
        // them apart from data by type.
        if (TextUtils.isEmpty(jsonBody)) {
            return "can't get nsInfo: response is null";
        }
        // A body without the "dns =" marker is treated as unusable, e.g. a 200 page holding other
        // text returns the second message.
        if (!jsonBody.contains("dns =")) {
            return "can't get nsInfo: response does not contains dns info.";
        }
        // The raw body text is returned as is, without parsing.
        return jsonBody;
    }
}
