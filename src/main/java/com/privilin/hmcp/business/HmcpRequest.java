package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsRequestIpResult;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The requests of the cloud-play service's HTTP API. Each request is a JSON object with an
 * "action" code posted to the service address; answers carry "code" (0 = success), "msg" and
 * the action's fields. Answers are handed to the listeners on the main thread.
 */
public class HmcpRequest {

    private static final String TAG = "HmcpRequest";

    /** Action codes of the service API. */
    public static final int ACTION_DNS_REQUEST_IP = 307;
    public static final int ACTION_START_FORCE_KEEP_ALIVE = 310;
    public static final int ACTION_STOP_FORCE_KEEP_ALIVE = 311;

    /** Address of the cloud-play service API; set from the SDK's configuration. */
    public static String sServiceUrl = "http://127.0.0.1:18480/api";

    private static final int TIMEOUT_MILLIS = 10000;

    /** Set when the play has been stopped; requests tied to the play then fail. */
    public boolean isStopPlay;

    protected final Context mContext;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    protected HmcpRequest(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static HmcpRequest getInstance(Context context) {
        return HmcpRequestManager.getInstance(context);
    }

    public interface ResponseCallback {
        void onResponse(JSONObject response);

        void onError(String errorCode, String errorMsg);
    }

    /**
     * Posts the request off the main thread; the callback runs on the main thread.
     */
    protected void post(final JSONObject request, final ResponseCallback callback) {
        mExecutor.execute(() -> {
            try {
                final JSONObject response = JSON.parseObject(postJson(sServiceUrl, request.toJSONString()));
                if (response == null) {
                    mMainHandler.post(() -> callback.onError("-1", "empty response"));
                } else if (response.getIntValue("code") != 0) {
                    mMainHandler.post(() -> callback.onError(response.getString("code"), response.getString("msg")));
                } else {
                    mMainHandler.post(() -> callback.onResponse(response));
                }
            } catch (final Exception e) {
                LogUtils.e(TAG, "request " + request.get("action") + " failed: " + e);
                mMainHandler.post(() -> callback.onError("-2", String.valueOf(e.getMessage())));
            }
        });
    }

    static String postJson(String address, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    protected JSONObject newRequest(int action) {
        JSONObject request = new JSONObject();
        request.put("action", action);
        request.put("cid", CountlyUtil.mCloudID);
        request.put("uid", CountlyUtil.mUID);
        return request;
    }

    /**
     * Asks the service to resolve the hosts ("307").
     */
    public void getDnsRequestIp(List<String> hostList, final OnDnsRequestServiceIpListener listener) {
        JSONObject request = newRequest(ACTION_DNS_REQUEST_IP);
        request.put("hostList", hostList);
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                DnsRequestIpResult result = response.toJavaObject(DnsRequestIpResult.class);
                listener.dnsRequestIpResult(result.result == null ? new ArrayList<>() : result.result);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.dnsRequestIpError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Asks the service to keep the instance alive for time seconds while files download.
     */
    public void requestStartForceKeepAlive(String cid, long time, final OnForceKeepAliveListener listener) {
        JSONObject request = newRequest(ACTION_START_FORCE_KEEP_ALIVE);
        request.put("cid", cid);
        request.put("time", time);
        postKeepAlive(request, listener);
    }

    public void requestStopForceKeepAlive(String cid, final OnForceKeepAliveListener listener) {
        JSONObject request = newRequest(ACTION_STOP_FORCE_KEEP_ALIVE);
        request.put("cid", cid);
        postKeepAlive(request, listener);
    }

    private void postKeepAlive(JSONObject request, final OnForceKeepAliveListener listener) {
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onKeepAlive(true, response.getString("msg"));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.onKeepAlive(false, errorMsg);
            }
        });
    }
}
