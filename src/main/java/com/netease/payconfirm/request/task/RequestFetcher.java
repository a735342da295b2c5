/*
 * Runs one ApiRequest off the main thread and hands its ApiResult to a callback on the main
 * thread. fetch starts a FetchTask whose background step calls sendRequest. sendRequest checks
 * Config readiness and gathers fixed parameters: game, device, platform and version fields, plus
 * ConfirmApi's common parameters. It sends these with the request's own parameters through
 * HttpConnector and parses the reply with the request. FetchTask's onPostExecute then passes the
 * result to deliverResult.
 */
package com.netease.payconfirm.request.task;

import android.text.TextUtils;

import com.netease.payconfirm.Config;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.util.PayStrings;
import com.netease.payconfirm.widget.log.Logger;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.HttpConnector;
import com.netease.payconfirm.widget.net.NetworkClient;
import com.netease.payconfirm.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestFetcher<Data> {

    protected ApiRequest<Data> request;
    protected ResponseCallback<Data> callback;

    protected RequestFetcher(ApiRequest<Data> request, ResponseCallback<Data> callback) {
        this.request = request;
        this.callback = callback;
    }

    private static ApiResult sendRequest(ApiRequest request) {
        if (!Config.getInstance().isReady()) {
            Logger.log("fetch: gameId or deviceId null");
            // When Config is not ready, this returns error 4. The only exception is a request that
            // requires auth, has an empty device id and has a non-empty game id; that request goes
            // on to be sent.
            if (!request.isAuthRequired() || !TextUtils.isEmpty(Config.getInstance().getDeviceId()) || TextUtils.isEmpty(Config.getInstance().getGameId())) {
                return new ApiResult().setError(4, "confirm sdk not ready");
            }
        }

        // Only HttpException is turned into an error result (code 3). Any other exception leaves
        // this method.
        try {
            // 准备数据
            final int method = request.getMethod();
            final String url = request.getUrl();
            final HashMap<String, String> headers = ApiRequest.defaultHeaders();
            final String gameId = Config.getInstance().getGameId();
            final String deviceId = Config.getInstance().getDeviceId();
            //固定参数
            final ArrayList<NameValuePair> fixedParams = new ArrayList<>();
            // game_id is always sent, but device_id only when it is non-empty.
            fixedParams.add(new BasicNameValuePair("game_id", gameId));
            if (!TextUtils.isEmpty(deviceId)) {
                fixedParams.add(new BasicNameValuePair("device_id", deviceId));
            }
            // cp is the constant "a". cv carries the value from Config.getMpaySdkVersion.
            fixedParams.add(new BasicNameValuePair("cp", "a"));
            fixedParams.add(new BasicNameValuePair("cv", Config.getInstance().getMpaySdkVersion()));
            String version = Config.getInstance().getAppInfo().versionCode;
            // gv and gvn are each added only when the app info value is non-empty.
            if (!TextUtils.isEmpty(version)) {
                fixedParams.add(new BasicNameValuePair("gv", version));
            }
            version = Config.getInstance().getAppInfo().versionName;
            if (!TextUtils.isEmpty(version)) {
                fixedParams.add(new BasicNameValuePair("gvn", version));
            }
            // 公共参数
            ConfirmApi.getInstance().addCommonParams(fixedParams);
            // 发送请求
            ArrayList<NameValuePair> params = request.getRequestParams();
            HttpConnector connector = new HttpConnector();
            // The fixed parameters and the request's own parameters go to the connector as two
            // separate lists.
            NetworkClient.HttpResult result = connector.send(method, url, headers, fixedParams, params);
            return request.parseResponse(result);
        } catch (NetworkClient.HttpException e) {
            Logger.error(e);
            return new ApiResult().setError(3, PayStrings.genericErrorMessage());
        }
    }

    public final void fetch() {
        // Each call builds a new task. The default executor is the serial one, so fetches run one
        // at a time in call order.
        new FetchTask().execute();
    }

    protected final void deliverResult(ApiResult<Data> response) {
        // With no callback the result is dropped.
        if (this.callback == null) {
            return;
        }
        this.callback.onResult(response);
    }

    final class FetchTask extends AsyncTask<Void, Void, Object> {
        private FetchTask() {
        }

        @Override
        protected final Object doInBackground() {
            return RequestFetcher.sendRequest(RequestFetcher.this.request);
        }

        @Override
        protected final void onPostExecute(Object response) {
            super.onPostExecute(response);
            // Runs on the main thread. The cast holds because doInBackground returns whatever
            // sendRequest produced, or null.
            RequestFetcher.this.deliverResult((ApiResult) response);
        }
    }
}
