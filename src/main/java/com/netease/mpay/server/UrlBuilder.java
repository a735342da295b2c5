package com.netease.mpay.server;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.net.NetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests of one game and app channel to the mpay server and gives back the parsed answer.
 * An HTTP status other than 2xx becomes a ServerError with the body's "code" and "reason" (and,
 * when the server asks the user to send it an SMS instead, its "upsms" detail: the number to send
 * to as title, the text as content, the message to show as url, and the ticket a login then
 * sends); a network failure a ServerError with code -2 that carries the network error's code
 * (getCodeOrDefault, read by the config sync); an answer that is not the expected JSON an
 * UnknownServerException.
 */
public class UrlBuilder<T> {
    public static final int NETWORK_ERROR = -2;

    private final Context context;
    private final String gameId;
    private final String productId;

    public UrlBuilder(Context context, String gameId, String productId) {
        this.context = context;
        this.gameId = gameId;
        this.productId = productId;
    }

    /**
     * The base URL of a host given as "https://host[:port]"; without a host, the mpay server's.
     */
    public static String toBaseUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return ServerUrls.getServerUrl();
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public T request(BaseRequest<T> request) throws ServerError {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        String url = request.getUrl(activity, null);
        HttpStackFactory.HttpResult result;
        try {
            HttpStackFactory.getStack().init(context, url);
            result = HttpStackFactory.getStack().request(new HttpRequest(request.getMethod(), url,
                    request.getHeaders(context), request.buildParams(context, gameId, null, productId)));
        } catch (NetException e) {
            Logger2.log("request failed: " + url);
            throw new ServerError(NETWORK_ERROR, e.getErrorMessage()).setExtra(e.getErrorCode());
        }
        String body = result.body == null ? "" : new String(result.body);
        JSONObject json;
        try {
            json = TextUtils.isEmpty(body) ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new ServerError.UnknownServerException().setErrorMessage(body);
        }
        if (result.statusCode < 200 || result.statusCode >= 300) {
            ServerError error = new ServerError(json.optInt("code", result.statusCode), json.optString("reason", "")).setBody(json);
            JSONObject upsms = json.optJSONObject("upsms");
            if (upsms != null) {
                ServerError.ServerResultInfo info = new ServerError.ServerResultInfo(upsms.optString("title"), upsms.optString("content"),
                        upsms.optString("url"), upsms.optBoolean("required"), upsms.optString("hint"));
                info.extraData = upsms.optString("upsms_ticket");
                error.setExtra(info);
            }
            throw error;
        }
        try {
            return request.parse(context, json);
        } catch (JSONException e) {
            Logger2.logException(e);
            throw new ServerError.UnknownServerException().setErrorMessage(e.getMessage());
        }
    }

    public T fetch(BaseRequest<T> request) throws ServerError {
        return request(request);
    }

    public T execute(BaseRequest<T> request) throws ServerError {
        return request(request);
    }

    public T send(BaseRequest<T> request) throws ServerError {
        return request(request);
    }

    /**
     * forceRefresh: the caller's own cache is stale or unwanted; the request always goes out.
     */
    public T sendWithRefresh(BaseRequest<T> request, boolean forceRefresh) throws ServerError {
        return request(request);
    }
}
