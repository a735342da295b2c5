/*
 * Keeps a registry of named online-data handlers and decides which data sets need downloading.
 * fetchOnlineData runs a RetryRequestTask on a single background thread. The resulting config goes
 * through parseOnlineDataConfig, which compares each listed entry's version with the locally
 * stored one. A newer entry is downloaded with its handler via downloadData. An entry that is not
 * newer is marked loaded in loadedFlags and announced with a ValueHolder event. parseResponseBytes
 * turns a downloaded body into a JSON object, a JSON array or plain text.
 */
package meltefen;

import android.app.Application;
import android.content.Context;

import com.netease.cc.common.config.OnlineDataConfig;
import com.netease.cc.common.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 管理各种在线数据的类
 */

public class OnlineDataManager {
    private static final String TAG = "OnlineDataManager";

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static OnlineDataManager mInstance;
    /**
     * Maps each server-side data name to the handler that processes its download; names with no
     * entry are ignored.
     */
    public final HashMap<String, AuthCheckHandler> handlers;
    /**
     * Same keys as handlers; false until the local copy is found to be current.
     */
    public final HashMap<String, Boolean> loadedFlags;

    public ExecutorService executor = null;

    /**
     * Registers exactly four data names: "stringtable", "app_config", "jsontable" and
     * "game_gift_config".
     */
    public OnlineDataManager() {
        this.handlers = new HashMap<>();
        this.loadedFlags = new HashMap<>();
        Boolean boolVal = false;
        registerHandler("stringtable", new StringTableHandler(this));
        registerHandler("app_config", new AppConfigHandler(this));
        registerHandler("jsontable", new JsonMessageHandler(this));
        registerHandler("game_gift_config", new GiftConfigHandler(this));
    }

    /**
     * Static entry point that forwards to the given manager's parseOnlineDataConfig.
     */
    public static void handleOnlineDataConfig(OnlineDataManager manager, JSONObject params) {
        manager.parseOnlineDataConfig(params);
    }

    public static OnlineDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineDataManager();
        }

        return mInstance;
    }

    /**
     * Does nothing when there is no network.
     */
    public void fetchOnlineData() {
        if (ResourceHelper.isNetworkAvailable(AppContextHolder.getApplication())) {
            // The executor is rebuilt only when missing, shut down or terminated. Otherwise tasks
            // queue on the existing single thread and run one after another.
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                String name = OnlineDataManager.class.getSimpleName();
                executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
            }
            RetryRequestTask retryTask = new RetryRequestTask(this);
            executor.execute(retryTask);
        }
    }

    /**
     * For each entry in the "data" array: skip names with no handler, then compare versions. Any
     * exception, such as a missing "data" array or an entry that is not an object, aborts the rest
     * of the loop and is only logged.
     */
    public final void parseOnlineDataConfig(JSONObject params) {
        Application appContext = AppContextHolder.getApplication();
        try {
            JSONArray response = params.getJSONArray("data");
            if (response != null) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject dataDesc = response.getJSONObject(i);

                    String onlineDataName = dataDesc.optString("name"); // 服务器给定的名字
                    AuthCheckHandler handler = handlers.get(onlineDataName);

                    if (handler == null) {  // 不存在这种在线数据
                        continue;
                    }

                    String version = dataDesc.optString("version");
                    String localVersion = OnlineDataConfig.getOnlineDataVersion(appContext, onlineDataName);
                    Log.d(TAG, onlineDataName + "onLines localVersion:" + localVersion + " itemVersion:" + version, true);
                    // Both version strings pass through StringUtil.toDecimalSafe before comparing.
                    // A download starts only when the remote value compares strictly greater, so
                    // equal version strings count as current.
                    if (StringUtil.toDecimalSafe(version).compareTo(StringUtil.toDecimalSafe(localVersion)) > 0) { // 线上版本比本地新
                        downloadData(appContext, onlineDataName, version, dataDesc.optString("url"), handler, true);
                    } else {
                        loadedFlags.put(onlineDataName, true);
                        EventBus.getDefault().post(new ValueHolder(onlineDataName));
                        logDataStatus(onlineDataName);
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseOnlineDataConfig error", e, true);
        }
    }


    /**
     * Re-registering a name replaces its handler and resets its flag to false.
     */
    public final void registerHandler(String name, AuthCheckHandler callback) {
        this.handlers.put(name, callback);
        this.loadedFlags.put(name, false);
    }

    /**
     * Does nothing when the handler is null or the URL is empty.
     */
    public final void downloadData(final Context context, final String name, final String version, String url, final AuthCheckHandler callback, final boolean retry) {
        if (callback != null && !StringUtil.isNullOrEmpty(url)) {
            if (StringUtil.isNullOrEmpty(url)) {
                return;
            }

            UrlRequestBuilder urlRequest =  HttpRequestFactory.get();
            urlRequest.name = url;
            // Builds a request to the URL with parameter os_type=android; write, connect and read
            // timeouts are each 60000 ms, i.e. 60 seconds.
            RequestCall requestCall = urlRequest.addParam2("os_type", "android").build();
            requestCall.writeTimeout = 60000L;
            requestCall.connectTimeout = 60000L;
            requestCall.readTimeout = 60000L;
            // The callback holds the name, version, handler and retry flag needed to process the
            // response.
            OnlineDataCallback onlineDataCallback = new OnlineDataCallback(this,retry,url,context,name, version, callback);
            requestCall.execute(false, onlineDataCallback);
        }

    }

    /**
     * Null input returns null. Text starting with "{" or "[" after trimming is parsed by
     * JSONTokener into a JSONObject or JSONArray, and malformed JSON throws JSONException. Any
     * other text is returned as a String; for example, " ok " comes back as "ok".
     */
    public static Object parseResponseBytes(byte[] responseBody) throws JSONException {
        Object result = null;
        if (responseBody != null) {
            String jsonString = null;

            try {
                jsonString = new String(responseBody, "UTF-8");
                // Removes a leading byte order mark, which would otherwise stop the text from
                // starting with "{" or "[".
                if (jsonString != null && jsonString.startsWith("\ufeff")) {
                    jsonString = jsonString.substring(1);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("TextHttpRH", StringUtils2.newBuilder("Encoding response into string failed").append(e.toString()).toString(), false);
            }

            if (jsonString != null) {
                jsonString = jsonString.trim();
                if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
                    result = (new JSONTokener(jsonString)).nextValue();
                }
            }

            if (result == null) {
                result = jsonString;
            }
        }

        return result;
    }


    /**
     * Prints null for a name that was never registered.
     */
    public void logDataStatus(String key) {
        if (loadedFlags != null) {
            Log.i("onlineDataUpdateLog", key + " = " + loadedFlags.get(key), true);
        }
    }

}
