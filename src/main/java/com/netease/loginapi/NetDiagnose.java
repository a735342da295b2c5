/*
 * Runs network diagnostics by calling the system ping. ping sends ten packets to a host and
 * returns the raw output. getNsInfo turns NetDiagnoser.fetchNsInfo's failures into text.
 * traceRoute drives the shared TraceRoute singleton with a fresh TraceResult listener and stores a
 * text summary in traceResult. It claims the singleton by setting its listener field under the
 * singleton's lock, so a second concurrent trace is refused rather than interleaved. runTrace
 * calls the listener before it returns, so traceRoute can read the outcome straight afterwards.
 */
package com.netease.loginapi;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装ping/trace功能，供诊断组件使用
 */
public class NetDiagnose {

    private final static String TAG = "MAM_NetDiagnose";

    /**
     * These patterns capture the four rtt figures, the loss percentage and a reply's ttl from
     * Linux ping output.
     */
    public static final Pattern rttPattern = Pattern
            .compile("rtt min/avg/max/mdev = (.+)/(.+)/(.+)/(.+) ms");

    public static final Pattern lossPattern = Pattern
            .compile("received, (\\d+)% packet loss,");

    public static final Pattern ttlPattern = Pattern.compile("ttl=(\\d+) ");

    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely when this class is first
     * loaded.
     */
    public static class NetDiagnoseHolder {

        public static final NetDiagnose instance = new NetDiagnose();
    }

    public static NetDiagnose instance;

    public static NetDiagnose getInstance() {

        // Also stores the holder's instance in the public static field.
        return instance = NetDiagnoseHolder.instance;
    }

    // -------------------------------------------------------------------------------------

    public String traceResult;

    // -------------------------------------------------------------------------------------

    /**
     * trace 结果
     */
    public static class TraceResult implements TraceRoute.TraceListener {

        public String message;
        /**
         * Stays false on failure. message is set only by onTraceSuccess.
         */
        public boolean success;

        public TraceResult() {

            success = false;
        }

        @Override
        public void onTraceSuccess(String message) {

            Log.d("NetTraceRoute", "onTraceSuccess: " + message);
            this.message = message;
            success = true;
        }

        @Override
        public void onTraceFailed() {

            Log.d("NetTraceRoute", "onTraceFailed: ");
            success = false;
        }
    }

    /**
     * 对指定主机执行ping，返回命令输出
     *
     * @param  host 主机名，若含括号则取括号内的部分
     * @return .
     */
    public static String ping(String host) {
        NetDiagnoser.isAvailable();
        // 提取括号里的域名
        Pattern pattern = Pattern.compile ("(?<=\\().*?(?=\\))");
        Matcher matcher = pattern.matcher (host);
        // The lookarounds take the text inside the first parentheses, so "name (x) (y)" becomes
        // "x". A host without parentheses is used as given.
        if (matcher.find()) {
            host = matcher.group();
        }
        Process process = null;
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        String pingRes = "";
        int pingPackageCount = 10; // 一般ping10个包

        try {
            // Passing an argument array avoids shell parsing, so the host is a single argument.
            process = Runtime.getRuntime().exec(new String[] {
                    "ping", "-c", String.valueOf(pingPackageCount), host
            });
            // 捕获ping命令完成的提示语句
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                pingRes += line + "\n";
            }
            reader.close();
            // stderr is read only when stdout gave nothing, such as for an unresolvable host.
            // Otherwise stderr's text is never collected.
            if (pingRes.equals("")) {
                // 标准输出为空时读取错误输出
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while ((line = errorReader.readLine()) != null) {
                    pingRes += line + "\n";
                }
                errorReader.close();
            }
            // Waits only after stdout has reached end of stream.
            process.waitFor();
        } catch (IOException ex) {
            NetLogger.log(ex.getMessage());
        } catch (InterruptedException ex) {
            NetLogger.log(ex.getMessage());
        } finally {
            // Any error while releasing is swallowed here, including process being null when exec
            // failed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
                process.destroy();
            } catch (Exception e) {
                // 释放资源失败时忽略
            }
        }
        //  验证网络错误
        String strPattern = "(?<=from ).*(?=: icmp_seq=1 ttl=)";
        pattern = Pattern.compile(strPattern);
        matcher = pattern.matcher(pingRes);
        // Looks for the first reply line of the form "from X: icmp_seq=1 ttl=". The match decides
        // only whether the error note may be added.
        boolean reachable = matcher.find();
        if (!reachable) {
            // The note is added only when nothing was captured, so an unreachable host with some
            // output returns that output unchanged.
            if (pingRes.length() == 0) {

                pingRes += "unknown host or network error\n";
            }
        }
        return pingRes;
    }

    /**
     * 获取ns信息，失败时返回错误说明
     *
     * @return .
     */
    public final String getNsInfo() {
        String nsInfo = "";
        try {
            // Both IOException and any other Exception become descriptive strings, so no Exception
            // escapes to the caller.
            nsInfo = NetDiagnoser.fetchNsInfo();
        } catch (IOException e) {
            nsInfo = "can't get nsInfo: " + e.getMessage();
        } catch (Exception exception) {
            nsInfo = "can't get nsInfo, client network limited : " + exception.getMessage();
        }
        return nsInfo;
    }

    //  ------------------------------------------------------------------------------------------
    //  Traceroute
    //  ------------------------------------------------------------------------------------------

    /**
     * 执行traceroute，结果保存在traceResult中
     */
    public final void traceRoute(String host) {

        NetDiagnoser.isAvailable();
        // A fresh listener for each call keeps one trace's outcome out of the next.
        TraceResult listener = new TraceResult();
        TraceRoute traceroute = TraceRoute.TraceRouteHolder.instance;
        boolean busy;
        // The listener field doubles as the busy flag. It stays non-null from here until runTrace
        // or fail clears it.
        synchronized (traceroute) {
            busy = traceroute.listener != null;
            if (!busy) {
                // Cleared only once this call holds the shared TraceRoute.
                traceroute.reset();
                traceroute.listener = listener;
            }
        }
        if (busy) {

            // This listener never receives a callback, so the result becomes just
            // "traceroute_end_failed".
            Log.i(TAG, "Tracing is executing.");
        } else {

            try {

                // Starts at TTL 1. runTrace advances the same probe's ttl hop by hop.
                TraceRoute.TraceProbe probe = traceroute.new TraceProbe(host, 1);
                traceroute.runTrace(probe);
            } catch (UnsatisfiedLinkError e) {

                // fail notifies this listener and releases the singleton, so later traces can
                // claim it.
                traceroute.fail();
            }
        }

        String trRes = "";
        if (listener.success) {
            trRes += listener.message;
        }
        // A successful run gives the hop table followed by "traceroute_end_success". Any other run
        // gives only "traceroute_end_failed".
        if (!TextUtils.isEmpty(listener.message)) {
            //  traceroute成功结束
            trRes += "traceroute_end_success";
        } else {
            trRes += "traceroute_end_failed";
        }

        traceResult = trRes;
        Log.d ("NetDiagnoService", "tracerouteResult = " + traceResult);
    }

}
