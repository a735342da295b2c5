/*
 * Sends the cloud-play service's requests and routes their answers. Each public call builds a JSON
 * body with newRequest, adds its fields and hands it to post, which runs postJson on a pooled
 * thread and turns the answer into onResponse or onError on the main thread. requestData sends the
 * accessKeyId that init stores, so init goes first or the key is empty. A successful instance
 * request calls takeInstance, which publishes the cloud id and opens the access socket through the
 * WebSocketManager set beforehand; that socket's text messages go to the HmcpSaasRequestListener.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.os.Bundle;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsRequestIpResult;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpSaasRequestListener;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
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
    public static final int ACTION_SDK_INIT = 101;
    /**
     * 211 is also the key passed to showRetryPrompt when the instance request fails.
     */
    public static final int ACTION_GET_CLOUD_SERVICE = 211;
    public static final int ACTION_DNS_REQUEST_IP = 307;
    public static final int ACTION_START_FORCE_KEEP_ALIVE = 310;
    public static final int ACTION_STOP_FORCE_KEEP_ALIVE = 311;

    /** Address of the cloud-play service API; set from the SDK's configuration. */
    public static String sServiceUrl = "http://127.0.0.1:18480/api";

    /**
     * Applied separately to connecting and to each read wait, so a silent server fails a request
     * with code "-2" after 10 s without data.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /** Set when the play has been stopped; requests tied to the play then fail. */
    public boolean isStopPlay;

    /**
     * Sent with every instance request; empty until something sets them.
     */
    public static String clientISP = "";
    public static String clientProvince = "";
    public static String clientCity = "";

    /**
     * Application context, so the singleton holds no activity; null when constructed with null, in
     * which case init sends an empty packageName.
     */
    protected final Context mContext;
    /**
     * Receives instance results, retry prompts and every access-socket text message; may be null,
     * and each use checks.
     */
    private HmcpSaasRequestListener mSaasRequestListener;
    protected WebSocketManager mWebSocketManager;
    /**
     * Last access url, kept so reconnectAccess can reopen it; null until an instance is taken.
     */
    private String mAccessUrl;
    /**
     * True from sending a 211 request until its callback runs; volatile so readers on any thread
     * see the latest value.
     */
    private volatile boolean mGetCloudServiceRequesting;
    /**
     * Empty string, not null, when no instance is held; forgetCloudId resets it.
     */
    private String mCloudId = "";
    private String mAccessKeyId = "";
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: each request that overlaps another gets its own thread, so answers can arrive
     * in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    protected HmcpRequest(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns the subclass singleton, so every caller shares one instance state and one thread
     * pool.
     */
    public static HmcpRequestManager getInstance(Context context) {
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
        // No callback runs on the executor thread: all three outcomes are posted to mMainHandler.
        mExecutor.execute(() -> {
            try {
                final JSONObject response = JSON.parseObject(postJson(sServiceUrl, request.toJSONString()));
                // JSON.parseObject gives null for an empty body, reported as error "-1".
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

    /**
     * Synchronous network call; it must run off the main thread, as post does.
     */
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
            // Any status but 200, other 2xx codes included, is thrown so post reports it as "-2".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http status " + status);
            }
            // Bytes are collected first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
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
            // Runs on success and on every throw, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Every request starts with action, cid and uid read from CountlyUtil at build time; callers
     * may overwrite cid.
     */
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
                // A missing result list becomes empty, so the listener never gets null.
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
        // The passed cid replaces the one newRequest took from CountlyUtil.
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

    /**
     * Both keep-alive calls share this mapping: success passes the service's msg, failure the
     * error message.
     */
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

    public void setHmcpSaasRequestListener(HmcpSaasRequestListener listener) {
        mSaasRequestListener = listener;
    }

    public void setWebSocketManager(WebSocketManager webSocketManager) {
        mWebSocketManager = webSocketManager;
    }

    /** The play ended: its cloud id is no longer asked for. */
    protected void forgetCloudId() {
        // Clears the id in all three places takeInstance set it, in the same order.
        mCloudId = "";
        CountlyUtil.mCloudID = "";
        HmcpManager.getInstance().setCloudId("");
    }

    public String getCloudId() {
        return mCloudId;
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public boolean isGetCloudServiceRequestV2Requesting() {
        return mGetCloudServiceRequesting;
    }

    /**
     * Signs the SDK in with the access key ("101"); the answer carries the SDK's settings, among
     * them the resolutions the service streams.
     */
    public void init(String accessKey, final OnInitCallBackListener listener) {
        JSONObject request = newRequest(ACTION_SDK_INIT);
        request.put("accessKey", accessKey);
        request.put("sdkVersion", HmcpManager.getInstance().getSDKVersion());
        request.put("packageName", mContext == null ? "" : mContext.getPackageName());
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // accessKeyId is stored before success fires; a 211 request made before this point
                // carries the initial empty key.
                mAccessKeyId = response.getString("accessKeyId");
                HmcpManager.getInstance().setConfig(response);
                listener.success();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Code and message are joined, so code 7 with msg "bad key" gives "7: bad key".
                listener.fail(errorCode + ": " + errorMsg);
            }
        });
    }

    /**
     * Asks the service for an instance of the game the play bundle names ("211"). The answer gives
     * the cloud id and the access socket, over which the service then reports queue, instance and
     * stream; a failed request is shown as a retry prompt.
     */
    public void requestData(Bundle bundle) {
        JSONObject request = newRequest(ACTION_GET_CLOUD_SERVICE);
        for (String key : new String[]{"appName", "appChannel", "cToken", "extraId", "payStr", "protoData",
                "streamType", "userDeviceInfo", "archiveFromBid", "archiveFromUserId", "componentName"}) {
            // getString gives null for a missing key; the value is put as is.
            request.put(key, bundle.getString(key));
        }
        // The bundle's "action" goes out as componentAction so it does not overwrite the request's
        // action code 211.
        request.put("componentAction", bundle.getString("action"));
        for (String key : new String[]{"priority", "appId", "bitRate", "resolutionId", "noInputLimitTime",
                "viewResolutionWidth", "viewResolutionHeight", "componentType"}) {
            // Missing int keys are sent as 0.
            request.put(key, bundle.getInt(key));
        }
        request.put("playTime", bundle.getLong("playTime"));
        request.put("archived", bundle.getBoolean("archived"));
        ScreenOrientation orientation = (ScreenOrientation) bundle.getSerializable("orientation");
        // The orientation enum goes out by its constant name, or null when absent.
        request.put("orientation", orientation == null ? null : orientation.name());
        request.put("accessKeyId", mAccessKeyId);
        request.put("clientISP", clientISP);
        request.put("clientProvince", clientProvince);
        request.put("clientCity", clientCity);
        // Set before posting and cleared in both callbacks, so preCheck refuses other requests for
        // the whole round trip.
        mGetCloudServiceRequesting = true;
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                mGetCloudServiceRequesting = false;
                // The instance is taken and its access socket opened before the listener hears of
                // success, so getCloudId already returns the new id.
                takeInstance(response.getString("cid"), response.getString("accessUrl"));
                if (mSaasRequestListener != null) {
                    mSaasRequestListener.onGetCloudServiceSuccess(mCloudId, true, response.getString("resolutionId"), 0);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                mGetCloudServiceRequesting = false;
                if (mSaasRequestListener != null) {
                    // Failure is shown as a retry prompt keyed by "211"; no cloud id is set.
                    mSaasRequestListener.showRetryPrompt(String.valueOf(ACTION_GET_CLOUD_SERVICE), errorCode, errorMsg);
                }
            }
        });
    }

    /** The play is now the instance of this cloud id; the service reports on its access socket. */
    protected void takeInstance(String cid, String accessUrl) {
        mCloudId = cid;
        CountlyUtil.mCloudID = mCloudId;
        HmcpManager.getInstance().setCloudId(mCloudId);
        // The cloud id is published to CountlyUtil and HmcpManager before connecting, so messages
        // arriving on the socket see the new id.
        connect2Access(accessUrl);
    }

    /** Opens the play's access socket again. */
    public void reconnectAccess() {
        // Before any instance mAccessUrl is null and nothing happens.
        if (mAccessUrl != null) {
            connect2Access(mAccessUrl);
        }
    }

    /**
     * Opens the service's access socket; its messages go to the play's message handler.
     */
    private void connect2Access(String url) {
        // The url is stored even when no WebSocketManager is set yet, so a later reconnectAccess
        // can open it.
        mAccessUrl = url;
        if (mWebSocketManager == null) {
            return;
        }
        // Only text messages are used; connect, disconnect, binary, heartbeat and clock events are
        // ignored here.
        mWebSocketManager.connect(WebSocketManager.WebSocketType.TYPE_ACCESS, url, new WebSocketManager.SimpleInstanceConnectionHandler() {
            @Override
            public void onConnect(boolean isReconnect) {
            }

            @Override
            public void onDisconnect(int code, String reason, boolean showPrompt) {
            }

            @Override
            public void onTextMessage(final String payload) {
                // Handed to the main thread, and the listener is read when the post runs, so one
                // set or cleared meanwhile is the one used.
                mMainHandler.post(() -> {
                    if (mSaasRequestListener != null) {
                        mSaasRequestListener.handleMessage(payload);
                    }
                });
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {
            }

            @Override
            public void onHeartBeatSuccess() {
            }

            @Override
            public void onFirstDiffClockSuccess(long diff) {
            }

            @Override
            public void onClockDiffChange(long diff, int clockDiffUse) {
            }
        });
    }
}
