/*
 * Posts the payment's epccGwMsg to its bankUrl and takes the TOKEN query parameter from the
 * Location header of a 302 reply. Callers set params, a JSON string, and the activity, then call
 * request. request stores the callback and runs execute. Results are delivered on the UI thread:
 * success with the token, or fall(null, null) for a network failure, a status other than 302, a
 * redirect without TOKEN, or params that do not parse.
 */
package app.pay;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import com.netease.epay.sdk.base.network.HttpClientManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求bankUrl，从302跳转地址中取出TOKEN
 */
public class TokenRequester {

    protected String params;
    protected FragmentActivity activity;
    protected PayResultCallback callback;

    public TokenRequester setParams(String params) {
        this.params = params;
        return this;
    }

    public TokenRequester setActivity(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }


    /**
     * Declared final, so subclasses can override execute, which reads the callback stored here.
     */
    public final void request(PayResultCallback callback) {
        this.callback = callback;
        execute();
    }

    public void execute() {
        if (callback == null) {
            return;
        }
        JSONObject payParamsJson = null;
        try {
            // Malformed params leave payParamsJson null, and that ends in fall(null, null) below.
            payParamsJson = new JSONObject(params);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1919_P");
        }
        if (payParamsJson != null) {
            // optString returns an empty string for a missing key instead of throwing.
            String bankUrl = payParamsJson.optString("bankUrl");
            String epccGwMsg = payParamsJson.optString("epccGwMsg");

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("epccGwMsg", epccGwMsg);
            final FormBody body = builder.build();
            Request.Builder requestBuilder = new Request.Builder().url(bankUrl).post(body);
            try {
                // enqueue runs the call off the main thread, and both callbacks switch to the UI
                // thread before using callback. A 302 can only arrive here if the shared client
                // does not follow redirects.
                HttpClientManager.getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIDispatcher.runOnUiThread(null, new Runnable() {
                            @Override
                            public void run() {
                                callback.fall(null, null);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        // Only the status and headers are read, so the body is closed at once.
                        response.close();
                        UIDispatcher.runOnUiThread(null, new Runnable() {
                            @Override
                            public void run() {
                                if (response != null && response.code() == 302) {
                                    String redirectUrl = response.header("Location", "");
                                    // A Location header whose query is TOKEN=abc yields "abc". A
                                    // missing header gives "" and so no token.
                                    String token = Uri.parse(redirectUrl).getQueryParameter("TOKEN");
                                    if (!TextUtils.isEmpty(token)) {
                                        callback.success(token);
                                        return;
                                    } else {
                                        // A 302 without TOKEN is reported to Sentry and then falls
                                        // through to fall(null, null).
                                        ExceptionUtil.uploadSentry("EP1921");
                                    }
                                }
                                callback.fall(null, null);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP1920");
            }
        } else {
            callback.fall(null, null);
        }
    }
}
