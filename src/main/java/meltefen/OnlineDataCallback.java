package meltefen;

import android.content.Context;

import com.netease.cc.common.config.OnlineDataConfig;
import com.netease.cc.common.log.Log;

import java.net.URLEncoder;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles one online data download: checks the parsed JSON, stores its version on success, and can
 * retry once through a proxy URL on error.
 */
public class OnlineDataCallback extends JsonResponseConverter {
    public final Context context;
    public final OnlineDataManager onlineDataManager;
    public final String url;
    public final AuthCheckHandler parser;
    public final String version;
    public final String dataType;
    public final boolean retryOnError;

    public OnlineDataCallback(OnlineDataManager onlineDataManager, boolean retryOnError, String url, Context context,
                              String jsonType, String version, AuthCheckHandler authCheckHandler) {
        this.onlineDataManager = onlineDataManager;
        this.retryOnError = retryOnError;
        this.url = url;
        this.context = context;
        this.dataType = jsonType;
        this.version = version;
        this.parser = authCheckHandler;
    }

    @Override
    public void onSuccess(Object response, int code) {
        JSONObject json = (JSONObject) response;
        // Version and loaded flag are saved only when the handler accepts the response, so a
        // failed check leaves the old version in place.
        if (this.parser.checkResponse(this.context, json, this.version)) {
            Log.d("OnlineDataManager",
                    StringUtils2.newBuilder("Parse ").append(this.dataType).append(" success").toString(),
                    true);
            OnlineDataConfig.setOnlineDataVersion(this.context, this.dataType, this.version);
            this.onlineDataManager.loadedFlags.put(this.dataType, true);
            this.onlineDataManager.logDataStatus(this.dataType);
            // Listeners get the data type so they can reload just that data.
            EventBus.getDefault().post(new ValueHolder(this.dataType));
        }
    }

    @Override
    public JSONObject parseResponse(Response response, int code) throws Exception {
        JSONObject json = null;
        try {
            Object parseResponseBytes = OnlineDataManager.parseResponseBytes(response.body().bytes());
            if (parseResponseBytes instanceof JSONObject) {
                json = (JSONObject) parseResponseBytes;
            }
            try {
                response.body().close();
            } catch (Exception e) {
                // A failed close still returns the parsed object.
                return json;
            }
        } catch (Exception e) {
            Log.e("downloadData parseNetworkResponse ", e, false);
            try {
                response.body().close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                response.body().close();
            } catch (Exception e3) {
            }
            // Rethrows errors after closing so they are not swallowed like exceptions.
            throw th;
        }
        return json;
    }

    @Override
    public void onFailure(Exception exc, int code) {
        // The retry passes false, so the proxied download cannot retry again and loop.
        if (this.retryOnError) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(CcUtils.buildMshareUrl(UrlPaths.proxyToUrlPath));
                sb.append("?url=");
                // The target URL with its os_type query is encoded whole so it travels as one
                // value of the proxy's url parameter.
                sb.append(URLEncoder.encode(this.url + "?os_type=android", "UTF-8"));
                this.onlineDataManager.downloadData(this.context, this.dataType, this.version, sb.toString(), this.parser, false);
            } catch (Exception e) {
                Log.e("OnlineDataManager", StringUtils2.newBuilder("downloadData onerror url = ").append(this.url).toString(), e, true);
            }
        }
        Log.e("OnlineDataManager", StringUtils2.newBuilder("downloadData onerror url = ").append(this.url).toString(), exc, true);
    }
}
