/*
 * The startRequest overloads all end in send, which POSTs the parameters to baseUrl plus the
 * endpoint through the shared OkHttp client and retries an I/O failure while the request allows
 * it. A response body is turned into a NewBaseResponse by parse on the OkHttp thread. deliver then
 * posts to the main thread, where it first dismisses the loading dialog and then calls
 * onResponseArrived. Each response also records its time in lastResponseMillis, which
 * isHighSpeedNetwork reads.
 */
package com.netease.epay.sdk.base.network;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request's JSON to the wallet API (baseUrl + the endpoint name) and hands the answer to
 * its callback on the main thread: success with the parsed result when retcode is "000000", else
 * parseFailureBySelf and then onUnhandledFail.
 */
public class HttpClient {
    /** The wallet API; its stand-in listens here. */
    public static String baseUrl = "http://127.0.0.1:18720/epay/";
    /**
     * This one code covers three cases: transport failure after retries, a body that will not
     * parse, and a body without a retcode.
     */
    static final String NET_ERROR_CODE = "FC0001";
    static final String NET_ERROR_MSG = "网络异常，请检查网络";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long HIGH_SPEED_MILLIS = 300;
    /**
     * -1 means no response has arrived yet. It is volatile because OkHttp threads write it while
     * other threads read it.
     */
    private static volatile long lastResponseMillis = -1;

    public static <T> void startRequest(String url, JSONObject params, boolean isHome, FragmentActivity activity,
                                        INetCallback<T> callback) {
        startRequest(url, params, isHome, activity, callback, true);
    }

    public static <T> void startRequest(String url, IParamsCallback params, boolean isHome, FragmentActivity activity,
                                        INetCallback<T> callback) {
        // getJsonObject is called here, once, and no IParamsCallback is handed on, unlike the
        // delayMillis overload.
        startRequest(url, params.getJsonObject(), isHome, activity, callback, true);
    }

    /** As the others, with the loading dialog shown after delayMillis (0 at once). */
    public static <T> void startRequest(String url, IParamsCallback params, boolean isHome, FragmentActivity activity,
                                        INetCallback<T> callback, int delayMillis) {
        // Loading is tied to having an activity, so the flag passed to send below matches whether
        // a dialog was shown.
        if (activity != null) {
            LoadingHandler.getInstance().showLoading(url, delayMillis, activity);
        }
        send(new EpayNetRequest(url, isHome, params.getJsonObject(), params), activity, callback, activity != null);
    }

    /** As the others; loadingConfig 0 sends without the loading dialog (loadMsg is its text, unused here). */
    public static <T> void startRequest(String url, JSONObject params, boolean isHome, FragmentActivity activity,
                                        INetCallback<T> callback, int loadMsg, int loadingConfig) {
        // Any nonzero loadingConfig, for example 1, shows the dialog; only 0 hides it.
        startRequest(url, params, isHome, activity, callback, loadingConfig != 0);
    }

    public static <T> void startRequest(String url, JSONObject params, boolean isHome, FragmentActivity activity,
                                        INetCallback<T> callback, boolean showLoading) {
        // A null params becomes an empty object, so the body sent is "{}".
        EpayNetRequest request = new EpayNetRequest(url, isHome, params == null ? new JSONObject() : params, null);
        // showLoading is still passed on when activity is null; deliver checks the activity again
        // before dismissing.
        if (showLoading && activity != null) {
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        send(request, activity, callback, showLoading);
    }

    private static <T> void send(EpayNetRequest request, FragmentActivity activity, INetCallback<T> callback,
                                 boolean showLoading) {
        // This is reset on every send, so after a retry it holds the time of the last attempt.
        request.sentRequestAtMillis = System.currentTimeMillis();
        Request httpRequest = new Request.Builder().url(baseUrl + request.url)
                .post(RequestBody.create(JSON, request.reqParams.toString())).build();
        LogUtil.d("request %s %s", request.url, request.reqParams);
        HttpClientManager.getClient().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A retry re-enters send with the same request object, so the same parameters go
                // out again and the retry count keeps rising until canRetry refuses.
                if (request.canRetry()) {
                    request.incrementRetryCount();
                    send(request, activity, callback, showLoading);
                    return;
                }
                // There is no body here, so the callback gets the network error with a null
                // result.
                deliver(activity, callback, showLoading, null, new NewBaseResponse<T>(NET_ERROR_CODE, NET_ERROR_MSG));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                lastResponseMillis = request.responseTime();
                // A missing body becomes "", which makes new JSONObject throw in parse, so the
                // callback sees FC0001.
                String body = response.body() == null ? "" : response.body().string();
                deliver(activity, callback, showLoading, body, parse(body, callback));
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> NewBaseResponse<T> parse(String body, INetCallback<T> callback) {
        NewBaseResponse<T> response;
        try {
            JSONObject json = new JSONObject(body);
            // Gson fills retcode, retdesc and the common fields. result is cleared next because
            // the raw class cannot give it a type.
            response = SdkGson.getGson().fromJson(body, NewBaseResponse.class);
            response.result = null;
            // The callback's own parser is tried first; Gson is used only when it returns null and
            // the body has keys.
            T result = callback.onBodyJson(body);
            if (result == null && json.length() > 0) {
                // Callbacks that are not NetCallback get Object.class, so their result stays null
                // unless onBodyJson supplied one.
                Type type = callback instanceof NetCallback ? ((NetCallback<T>) callback).targetResponseClass() : Object.class;
                if (type != Object.class) {
                    // The whole body is parsed into the target type, not a nested field of it.
                    result = SdkGson.getGson().fromJson(body, type);
                }
            }
            response.result = result;
            // For example, a body of "{}" skips result parsing and, lacking a retcode, is reported
            // as FC0001.
            if (response.retcode == null) {
                response.retcode = NET_ERROR_CODE;
                response.retdesc = NET_ERROR_MSG;
            }
        } catch (JSONException | RuntimeException e) {
            ExceptionUtil.handleException(e, "EP0102");
            response = new NewBaseResponse<>(NET_ERROR_CODE, NET_ERROR_MSG);
        }
        return response;
    }

    private static <T> void deliver(FragmentActivity activity, INetCallback<T> callback, boolean showLoading,
                                    String body, NewBaseResponse<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The dialog is dismissed before any callback runs, so a callback that shows a new
            // dialog is not closed by this step.
            if (showLoading && activity != null) {
                LoadingHandler.getInstance().dismissLoading(activity);
            }
            callback.onResponseArrived();
            // Only "000000" counts as success; the result passed on may still be null.
            if (response.isSuccess()) {
                callback.success(activity, response.result);
            } else if (!callback.parseFailureBySelf(response)) {
                callback.onUnhandledFail(activity, response);
            }
        });
    }

    /** The last answer came back fast. */
    public static boolean isHighSpeedNetwork() {
        // For example, 250 ms counts as fast, while 300 ms or no response yet (-1) does not.
        return lastResponseMillis >= 0 && lastResponseMillis < HIGH_SPEED_MILLIS;
    }
}
