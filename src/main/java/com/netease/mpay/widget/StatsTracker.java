/*
 * Reports SDK activity (login, registration, payment, third-party app results, cloud game flows,
 * clicks, network tests and online time) to an analytics agent looked up by appId and channel.
 * Static report helpers build a HashMap of fields and pass it to the shared instance's logEvent.
 * logEvent drops events until init has run and starts a transaction when none is current. init
 * configures the agent once; stop clears the flag, stops the agent and discards the singleton.
 * basicInfo holds fields that are resent whole to the agent after each change, and several
 * instance methods call the agent directly without the initialized check.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.ViewClickListener;
import com.netease.mpay.BaseActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.SdkContext;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over the MCount agent: static reportXxx helpers build an event map and forward it
 * through the shared instance, which drops events until init has run.
 */
public class StatsTracker {

    /**
     * Read only inside init, so a value set through setDebugMode after init has no effect on the
     * agent.
     */
    private boolean debugMode;
    /**
     * Set by init and cleared by stop; gates logEvent, getCurrentTransactionId and a second init.
     */
    private boolean initialized;
    /**
     * Null until init or the first getAgent call, which stores a non-null replacement here;
     * getAppId returns the stored value.
     */
    private String appId;
    private String channel;

    /**
     * Created lazily by getInstance and set to null by stop, so a stop forces a fresh,
     * uninitialized tracker on the next lookup.
     */
    private static StatsTracker instance;

    /**
     * Replaced wholesale by setBasicInfo and edited key by key by setUserId; after every change
     * the whole map is handed to the agent again.
     */
    private final HashMap<String, Object> basicInfo = new HashMap<>();

    /**
     * Carries no extra fields; whether it is recorded at all depends only on logEvent's
     * initialized check.
     */
    public static void reportCbgStart(Context context) {
        StatsTracker.getInstance().logEvent(context, "cbg_start", null);
    }

    public static void reportCbgFinish(Context context, String jsonString) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", jsonString);
        StatsTracker.getInstance().logEvent(context, "cbg_finish", map);
    }

    /**
     * Goes straight to the agent without the initialized check or the transaction start that
     * logEvent performs.
     */
    public static void logError(Context context, String body) {
        StatsTracker.getInstance().getAgent().logError(context, body);
    }

    /**
     * 登录开始
     *
     * @param context 上下文
     */
    public static void reportLoginStart(Context context) {
        SdkContext.getInstance().setLoginScene();
        StatsTracker.getInstance().logEvent(context, "login_start", null);
    }

    /**
     * 服务API入口
     *
     * @param context 上下文
     * @param type    外部API入口类型
     */
    public static void reportApiEntry(Context context, String type) {
        // Each listed entry type clears the current transaction and starts a new one before
        // api_entry is logged, so that event and those after it share the new id; other types keep
        // the current one. A null type throws NullPointerException, as a string switch on null
        // does.
        switch (type) {
            case "quickAuthenticateUser":
            case "authenticateUser":
            case "backgroundAuthenticateExternalUser":
            case "backgroundAuthenticateUser":
            case "showUserDialog":
            case "bindGuestUser":
            case "externalUserPay":
            case "showRealnameDialog":
            case "prepayNeteaseCoin":
            case "pay":
                StatsTracker.getInstance().restartTransaction(context);
                break;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        StatsTracker.getInstance().logEvent(context, "api_entry", map);
    }

    /**
     * H5认证开始
     *
     * @param context 上下文
     */
    public static void reportH5AuthStart(Context context) {
        StatsTracker.getInstance().logEvent(context, "h5_auth_start", null);
    }

    /**
     * H5认证结束
     *
     * @param context       上下文
     * @param jsonString H5认证结果
     */
    public static void reportH5AuthFinish(Context context, String jsonString) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", jsonString);
        StatsTracker.getInstance().logEvent(context, "h5_auth_finish", map);
    }

    /**
     * 注册开始
     *
     * @param context 上下文
     */
    public static void reportRegisterStart(Context context) {
        StatsTracker.getInstance().logEvent(context, "register_start", null);
    }

    /**
     * 注册结束
     *
     * @param context    上下文
     * @param jsonString 注册数据
     */
    public static void reportRegisterFinish(Context context, String jsonString) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", jsonString);
        StatsTracker.getInstance().logEvent(context, "register_finish", map);
    }

    /**
     * 登录结束
     *
     * @param context    上下文
     * @param type    登录方式
     * @param jsonString 结果
     */
    public static void reportLoginFinish(Context context, String account, Integer type, String jsonString) {
        // The SDK context is cleared first, whatever happens in the account lookup below.
        SdkContext.getInstance().clear();
        int accountLen = 0;
        // Any failure while reading the store is logged and leaves accountLen at 0, so
        // login_finish is still sent with account_num 0.
        try {
            AccountStore accountStore = new AccountStore(context, account);
            LoginConfig loginConfig = accountStore.getConfigStore().getLoginConfig();
            // account_num is the number of all accounts held by the store opened for this account.
            accountLen = accountStore.accounts().all().size();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", jsonString);
        map.put("login_type", type);
        map.put("account_num", accountLen);

        StatsTracker.getInstance().logEvent(context, "login_finish", map);
    }

    /**
     * 支付开始
     *
     * @param context 上下文
     * @param orderId 订单
     */
    public static void reportOrderStart(Context context, String orderId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        StatsTracker.getInstance().logEvent(context, "order_start", map);
    }

    /**
     * 支付结束
     *
     * @param context    上下文
     * @param orderId 订单id
     * @param jsonString 支付数据
     */
    public static void reportOrderFinish(Context context, String orderId, String jsonString) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("result", jsonString);
        StatsTracker.getInstance().logEvent(context, "order_finish", map);
    }

    /**
     * 第三方app调用结果
     */
    public static void reportAppResult(Context context, String appName, final String jsonString, final Integer errorCode, final String errorMsg) {
        // Delegates with no extra data, so extradata is stored as null.
        reportThirdApp(context, appName, jsonString, errorCode, errorMsg, null);
    }

    public static void reportError(Context context, final String errorMsg) {
        // The message is passed in the app-name position, so it lands under "app" with a null
        // result, and an empty or null message means nothing is logged.
        reportAppResultSimple(context, errorMsg, null);
    }

    public static void reportAppResultSimple(Context context, String appName, final String jsonString) {
        reportAppResult(context, appName, jsonString, null, null);
    }

    /**
     * 第三方接口调用结果
     *
     * @param context   上下文
     * @param appName   appName
     * @param jsonString 结果
     * @param errorCode      错误码
     * @param errorMsg        错误信息
     * @param jsonData 额外信息
     */
    public static void reportThirdApp(Context context, String appName, final String jsonString, final Integer errorCode, final String errorMsg, final String jsonData) {
        // Null or empty appName drops the event silently; each wrapper that ends here inherits
        // this.
        if (TextUtils.isEmpty(appName)) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("app", appName);
        map.put("result", jsonString);
        // Null error code, message or extra data are still put under their keys with null values.
        map.put("error_code", errorCode);
        map.put("error_msg", errorMsg);
        map.put("extradata", jsonData);

        // Recorded only after init, via logEvent.
        StatsTracker.getInstance().logEvent(context, "third_app", map);
    }

    /**
     * An instance method, yet it logs through getInstance rather than this, so a reference kept
     * from before stop logs through the new singleton.
     */
    public void reportAppNotInstalled(Context context, String appName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_name", appName);

        StatsTracker.getInstance().logEvent(context, "app_not_installed", map);
    }

    public static void reportThirdAppExtra(Context context, String appName, String jsonString, String jsonData) {
        reportThirdApp(context, appName, jsonString, null, null, jsonData);
    }

    public static void reportThirdAppData(Context context, String appName, String jsonString, Map<String, ?> map) {
        // A non-null map is flattened to a JSON string for extradata; a null map leaves extradata
        // null.
        reportThirdApp(context, appName, jsonString, null, null, map != null ? toJson(map).toString() : null);
    }

    /**
     * Keys are trimmed, so " ip " becomes "ip"; keys that trim to the same text collide and the
     * one iterated last wins. A null key throws from trim. An entry JSONObject rejects, such as a
     * non-finite double, is logged and skipped while the rest are kept.
     */
    private static JSONObject toJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                json.put(entry.getKey().trim(), entry.getValue());
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }

        return json;
    }

    public static void reportCloudGamePayStart(Context context, String method, String order) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("payMethod", method);
        map.put("payOrder", order);
        StatsTracker.getInstance().logEvent(context, "cloudgame_pay_start", map);
    }

    public static void reportCloudGamePayFinish(Context context, String method, String order, String jsonString) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("payMethod", method);
        map.put("payOrder", order);
        map.put("result", jsonString);
        StatsTracker.getInstance().logEvent(context, "cloudgame_pay_finish", map);
    }

    public static void reportCloudGameLoginStart(Context context) {
        StatsTracker.getInstance().logEvent(context, "cloudgame_login_start", null);
    }

    public static void reportCloudGameLoginFinish(Context context, String jsonString, String reason) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", jsonString);
        map.put("reason", reason);
        StatsTracker.getInstance().logEvent(context, "cloudgame_login_finish", map);
    }

    public static StatsTracker getInstance() {
        // Double-checked creation under the class lock; an instance built after stop starts with
        // initialized and debugMode false and an empty basicInfo.
        if (instance == null) {
            synchronized (StatsTracker.class) {
                if (instance == null) {
                    instance = new StatsTracker();
                }
            }
        }
        return instance;
    }

    public static String idToString(int id) {
        // Only 10001 maps to "more"; any other id becomes its decimal text, for example 24 gives
        // "24".
        switch (id) {
            case 10001:
                return "more";
            default:
                return String.valueOf(id);
        }
    }

    public static final class LookupKeys {
        /**
         * None of these ids equals 10001, so each key is plain decimal text: keyOne is "10",
         * keyThree is "24".
         */
        public static final String keyOne = idToString(10);
        public static final String keyTwo = idToString(9);
        public static final String keyThree = idToString(24);
        public static final String keyFour = idToString(3);
        public static final String keyFive = idToString(22);
        public static final String keySix = idToString(23);
        public static final String keySeven = idToString(21);
        public static final String keyEight = idToString(19);
        public static final String keyNine = idToString(5);
        public static final String keyTen = idToString(4);
        public static final String keyEleven = idToString(18);
        public static final String keyTwelve = idToString(25);
    }

    public StatsTracker() {
        this.initialized = false;
        this.debugMode = false;
    }

    private void restartTransaction(Context context) {
        // The current id is cleared before a new transaction starts, unlike logEvent, which only
        // starts one when no id is current.
        getAgent().clearCurrentTransactionId();
        getAgent().startTransaction(context);
    }

    public String getAppId() {
        return appId;
    }

    public void init(final Context context, String appId, String channel, final String udid, final String gameId) {
        // Later calls are ignored until stop, so appId, channel, udid and gameId from the first
        // call stick.
        if (this.initialized) {
            return;
        }

        // The flag is set before the agent is configured, so if any setup step below throws, later
        // init calls still return early.
        initialized = true;

        Logger.init(context);

        this.appId = appId;
        this.channel = channel;

        // Debug mode must be set through setDebugMode before this call to take effect.
        getAgent().setDebugMode(debugMode);
        getAgent().setMapFileEncryptInDebug(true);

        getAgent().setAppUniqueId(udid);
        getAgent().setSubAppKey(gameId);

        // Server mode 1 passes 1 to the agent and any other mode passes 0, along with the
        // configuration file name.
        getAgent().init(context, 1 == ServerConfig.getServerMode() ? 1 : 0, "mcount_mpay.json");

        // Paired with onStop in stop.
        getAgent().onStart(context);

        // The listener shows a toast naming the page and button only while privacy has been
        // accepted; it holds the context given to init.
        getAgent().setViewClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(String pageName, String buttonName, Map<String, Object> map) {
                if (ServerConfig.isPrivacyAccepted) {
                    Toast.makeText(context, "页面名：" + pageName + ", 点击名：" + buttonName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setAppUniqueId(String udid) {
        getAgent().setAppUniqueId(udid);
    }

    /**
     * Dropped before init. Starts a transaction on demand, so every event logged here has a
     * transaction id.
     */
    public void logEvent(Context context, String eventName, HashMap<String, Object> extra) {
        if (!this.initialized) {
            return;
        }

        // Transactions are started lazily here, so the first logged event after init or after a
        // cleared id opens one.
        if (getCurrentTransactionId() == null) {
            getAgent().startTransaction(context);
        }
        // Fields in extra are sent next to whatever basic info the agent was last given.
        getAgent().logEvent(context, eventName, extra);
    }

    /**
     * Bypasses the initialized and transaction checks that logEvent applies; empty page or button
     * names are dropped.
     */
    public void logButtonClick(Context context, String page, String button) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(button)) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("page_name", page);
        map.put("button_name", button);
        // Logged directly through the agent, so it is sent even before init.
        getAgent().logEvent(context, "click", map);
    }

    public void logPageSwitch(Context context, String msg) {
        // No initialized check; the message goes straight to the agent.
        getAgent().logPageSwitch(context, msg);
    }

    public void stop(Context context) {
        // Calling stop before init, or twice, does nothing.
        if (!this.initialized) {
            return;
        }

        this.initialized = false;
        getAgent().onStop(context);
        // Any reference to this object kept elsewhere stays stopped; getInstance will build a new
        // tracker whose debug mode, basic info and init must be set up again.
        instance = null;
    }

    public synchronized void setUserId(String userId) {
        // A null userId removes the key instead of storing a null value.
        if (userId != null) {
            putBasicInfo("user_id", userId);
        } else {
            removeBasicInfo("user_id");
        }
    }

    public void setBasicInfo(String appVer, String gameId, String userId) {
        // Clearing drops any user_id set earlier through setUserId; the third argument is stored
        // under "udid".
        this.basicInfo.clear();
        this.basicInfo.put("app_ver", appVer);
        this.basicInfo.put("game_id", gameId);
        this.basicInfo.put("udid", userId);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    /**
     * Each single-key change resends the full map to the agent.
     */
    private void putBasicInfo(String key, Object value) {
        this.basicInfo.put(key, value);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    private void removeBasicInfo(String key) {
        this.basicInfo.remove(key);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    public void setTimeOffset(long timeOffSetSec) {
        // The offset is in seconds and is passed through without the initialized check.
        getAgent().setTimeOffsetSec(timeOffSetSec);
    }

    public void setDebugMode(boolean mode) {
        // Must be called before init to reach the agent.
        this.debugMode = mode;
    }

    /**
     * Returns null before init or after stop, even if the agent still holds an id; logEvent
     * reads null as "start a transaction".
     */
    public String getCurrentTransactionId() {
        if (!this.initialized) {
            return null;
        }

        return getAgent().getCurrentTransactionId();
    }

    public void uploadLog(Context context) {
        // Sent without the initialized check.
        getAgent().uploadLog(context);
    }

    public void trackViewClick(View view, String customTrackName) {
        // These tracking hooks register views with the agent directly, independent of init.
        getAgent().trackViewClicked(view, customTrackName);
    }

    public void trackAdapterView(AdapterView adapterView, List<String> customTriggerEvents) {
        getAgent().trackAdapterViewClicked(adapterView, customTriggerEvents);
    }

    public void hookPopupWindow(PopupWindow popupWindow) {
        getAgent().hookPopupWindowViewsClicked(popupWindow);
    }

    public void trackRecyclerView(RecyclerView adapterView, List<String> customTriggerEvents) {
        getAgent().trackRecyclerViewClicked(adapterView, customTriggerEvents);
    }

    /**
     * 网络测试上报
     *
     * @param context    上下文
     * @param appId      游戏id
     * @param deviceId   设备号
     * @param jsonString 测试报告
     * @param version    sdk版本号
     */
    public void reportNetworkTest(Context context,
                                  String appId,
                                  String deviceId,
                                  String jsonString,
                                  String version) {
        HashMap<String, Object> map = new HashMap<>();
        // Uses the appId argument, not the tracker's own, and bypasses the initialized and
        // transaction checks.
        map.put("game_id", appId);
        map.put("device_id", deviceId);
        map.put("report", jsonString);
        map.put("cv", version);
        getAgent().logEvent(context, "network-test", map);
    }

    public void reportOnlineIntervals(Context context,
                                      String appId,
                                      String deviceId,
                                      String userId,
                                      String gameUName,
                                      String gameUHostId,
                                      long[][] onlineIntervals,
                                      String cv) {
        // A null or empty interval array sends nothing.
        if (onlineIntervals == null || onlineIntervals.length < 1) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", appId);
        map.put("device_id", deviceId);
        map.put("user_id", userId);
        // role_id and host_id are omitted when null, unlike the other fields, which are put even
        // when null.
        if (gameUName != null) {
            map.put("role_id", gameUName);
        }
        if (gameUHostId != null) {
            map.put("host_id", gameUHostId);
        }
        JSONArray array = new JSONArray();
        for (long[] interval : onlineIntervals) {
            // Null or short entries are skipped and elements past the second ignored;
            // {{100,200},{5}} yields one object with start 100 and stop 200.
            if (interval == null || interval.length < 2) {
                continue;
            }
            JSONObject intervalJson = new JSONObject();
            try {
                intervalJson.put("start", interval[0]);
                intervalJson.put("stop", interval[1]);
                array.put(intervalJson);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        // The array can be empty when every entry was skipped; the event is still sent.
        map.put("online_intervals", array);
        map.put("cv", cv);
        getAgent().logEvent(context, "mpay_online_report", map);
    }

    public void reportAasError(Context context,
                               String appId,
                               String jfGameId,
                               String loginChannel,
                               String udid,
                               String h5GameId,
                               String gameChannel,
                               String deviceId,
                               String userId,
                               String jsonData) {
        HashMap<String, Object> map = new HashMap<>();
        // The version field is a fixed string here, not a parameter as in the other reports.
        map.put("cv", "a4.8.2");
        map.put("game_id", appId);
        map.put("jf_game_id", jfGameId);
        map.put("login_channel", loginChannel);
        map.put("udid", udid);
        // h5GameId is sent under main_host and gameChannel under app_channel.
        map.put("main_host", h5GameId);
        map.put("app_channel", gameChannel);
        map.put("device_id", deviceId);
        map.put("user_id", userId);
        map.put("error_data", jsonData);
        getAgent().logEvent(context, "aas_error_recover", map);
    }

    private MCountAgent getAgent() {
        // The null check writes back to appId, so the field is non-null after the first agent
        // lookup; channel is passed as it stands and may be null.
        if (null == appId) {
            appId = "";
        }
        // The agent is fetched on every call by appId and channel, so values set in init choose
        // which agent later calls reach.
        return MCountAgent.getInstance(appId, channel);
    }

    public String getChannel() {
        return channel;
    }

    public void trackPageButtonClick(Context context, String buttonName) {
        // Only BaseActivity contexts provide a track name; any other context, or null, drops the
        // click.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        // A null or empty page name is then dropped inside logButtonClick.
        String pageName = ((BaseActivity) context).getTrackName(context);
        logButtonClick(context, pageName, buttonName);
    }
}
