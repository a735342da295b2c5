/*
 * Process-wide entry point that routes cloud-game and plugin login and pay requests to
 * CloudGameBridge instances kept in a map by key. The constructor registers a PluginGameBridge
 * under a default key only when the plugin executor class can be loaded; the routing methods then
 * return null or false, or do nothing, when the plugin is absent. cloudGameKey selects the bridge
 * used by initCloudGame and execute, and registerCloudGame can switch it to an enabled adapter.
 * The login, pay and new-user methods instead look up the default key and need a PluginGameBridge
 * there. getExtraInfo collects values from an optional handler and merges in device info from
 * every enabled bridge.
 */
package com.netease.mpay.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.plugin.MPayPluginExecutor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPayBridge {
    private static MPayBridge instance;
    /**
     * Key of the bridge that initCloudGame and execute use; it starts as the plugin bridge's key
     * and is replaced by registerCloudGame.
     */
    private String cloudGameKey = "NetEaseCloudGame";
    private boolean pluginAvailable = false;
    private final ConcurrentHashMap<String, CloudGameBridge> bridges = new ConcurrentHashMap<>();
    private MpayCloudGameHandler cloudGameHandler;

    private MPayBridge() {
        pluginAvailable = checkPluginAvailable();
        if(pluginAvailable) {
            bridges.put(cloudGameKey, new PluginGameBridge());
        }
    }

    /**
     * Merges source into target in place and returns target, or the other argument
     * if one is null. Nested objects merge recursively and any other clash takes source's
     * value. For arrays, the second array's items are appended, so [1] merged with [2] gives
     * [1,2]. Failed puts are silently skipped.
     */
    private static JSONObject mergeJson(JSONObject target,JSONObject source)
    {
        if(source == null){
            return target;
        }
        if(target == null){
            return source;
        }
        for(Iterator<String> sIterator = source.keys();sIterator.hasNext();){
            String key = sIterator.next();
            Object value1 = target.opt(key);
            Object value2 = source.opt(key);
            if(value2 == null){
                continue;
            }
            if(value1 == null){
                try {
                    target.putOpt(key,value2);
                } catch (Exception e) {
                }
            }else{
                try {
                    // The target's own array is extended in place, so nothing has to be put back
                    // into target.
                    if(value1 instanceof JSONArray && value2 instanceof JSONArray){
                        JSONArray array2 = (JSONArray) value2;
                        for (int i = 0; i < array2.length(); i++) {
                            ((JSONArray) value1).put(array2.opt(i));
                        }
                    }else if(value1 instanceof JSONObject && value2 instanceof JSONObject){
                        // Worked example: {"a":{"x":1}} merged with {"a":{"y":2}} gives
                        // {"a":{"x":1,"y":2}}.
                        value1 = mergeJson((JSONObject) value1, (JSONObject) value2);
                        target.putOpt(key, value1);
                    }else {
                        // On a type mismatch or a clash of plain values, source wins, so {"a":1}
                        // merged with {"a":"s"} gives {"a":"s"}.
                        value1 = source.opt(key);
                        target.putOpt(key, value1);
                    }
                } catch (Exception e) {
                }
            }
        }
        return target;
    }

    /**
     * Detects the plugin by trying to load its executor class. Throwable is caught, so a missing
     * class and a linkage error both count as absent.
     */
    private boolean checkPluginAvailable(){
        pluginAvailable = false;
        try {
           Class.forName("com.netease.mpay.plugin.MPayPluginExecutor");
           pluginAvailable = true;
        } catch (Throwable e) {
            pluginAvailable = false;
        }
        return pluginAvailable;
    }

    /**
     * Lazy singleton: the null check is repeated inside the class lock so that two threads racing
     * on first use build only one instance.
     */
    public static MPayBridge getInstance(){
        if(instance == null){
            synchronized (MPayBridge.class){
                if(instance ==null){
                    instance = new MPayBridge();
                }
            }
        }
        return instance;
    }


    /**
     * Yields null when the plugin is absent or the default key no longer maps to a
     * PluginGameBridge, for example after registerCloudGame stored an adapter under that same key.
     */
    public MPayPluginExecutor getLoginExecutor() {
        return pluginAvailable?(bridges.get("NetEaseCloudGame")
                instanceof PluginGameBridge?
                ((PluginGameBridge) bridges.get("NetEaseCloudGame")).getLoginExecutor():null):null;
    }

    public void setNotNewUser(Context context){
        if(pluginAvailable  &&
                bridges.get("NetEaseCloudGame") instanceof PluginGameBridge){
            ((PluginGameBridge) bridges.get("NetEaseCloudGame")).setNotNewUser(context);
    }}

    /**
     * Without the plugin, or without a bridge under cloudGameKey, the callback gets null directly,
     * the same value PluginGameBridge.init2 reports.
     */
    public void initCloudGame(Context context,BridgeCallback callback){
        if(pluginAvailable  && bridges.get(cloudGameKey)!=null){
            bridges.get(cloudGameKey).init2(context,callback);
        }else if(callback!=null){
            callback.onResult(null);
        }
    }

    public void login(String userName, String pwd, String smsCode, String deviceId, String appChannel,
                      Context context,
                      String productId,
                      String channelId,
                      MpayConfig config,
                      final BackgroundAuthenticationCallback callback){
        // When the default key holds no PluginGameBridge, nothing runs and the callback is never
        // invoked.
        if(pluginAvailable &&
                bridges.get("NetEaseCloudGame") instanceof PluginGameBridge){
            ((PluginGameBridge) bridges.get("NetEaseCloudGame")).login(userName, pwd, smsCode,
                    deviceId, appChannel,context, productId, channelId, config, callback);
        }
    }

    public MPayPluginExecutor getPayExecutor() {
        return pluginAvailable?(bridges.get("NetEaseCloudGame") instanceof PluginGameBridge?
                ((PluginGameBridge) bridges.get("NetEaseCloudGame")).getPayExecutor():null):null;
    }

    public boolean isNewUser(Context context){
        return pluginAvailable &&
                bridges.get("NetEaseCloudGame") instanceof PluginGameBridge
                && ((PluginGameBridge) bridges.get("NetEaseCloudGame")).isNewUser(context);

    }
    /**
     * && binds tighter than ?:, so the support check runs only when both conditions hold.
     */
    public boolean isLoginSupported() {
        return pluginAvailable &&
                bridges.get("NetEaseCloudGame") instanceof PluginGameBridge?
                ((PluginGameBridge) bridges.get("NetEaseCloudGame")).isLoginSupported():false;
    }
    public boolean isPaySupported() {
        return pluginAvailable?(bridges.get("NetEaseCloudGame") instanceof PluginGameBridge?
                ((PluginGameBridge) bridges.get("NetEaseCloudGame")).isPaySupported():false):false;
    }

    public boolean hasPluginCallback(){
        return pluginAvailable  && bridges.get("NetEaseCloudGame") instanceof PluginGameBridge?
                ((PluginGameBridge) bridges.get("NetEaseCloudGame")).hasPluginCallback():false;
    }

    /**
     * @param actionType  0:获取用户信息，1：请求操作
     */
    public boolean execute(Context context,int actionType, final JSONObject reqParams, final BridgeCallback callback){
        // Returns false without calling back when no bridge is selected. PluginGameBridge.execute2
        // also returns false and never calls back, so results arrive only through a registered
        // adapter.
        if(pluginAvailable && bridges.get(cloudGameKey)!=null){
            return bridges.get(cloudGameKey).execute2(context, actionType, reqParams, callback);
        }
        return false;
    }

    /**
     * Runs action 0 and maps the result. Code 0 with data.login_info gives onSuccess with uid,
     * token and extra, each an empty string when missing. Code 0 without login_info fails with -1.
     * Any other code, including a missing one read as -1, fails with that code and msg, and a null
     * result fails with -1.
     */
    public boolean fetchLoginInfo(Context context, JSONObject reqParams, final LoginCallback callback){
        return execute(context,0,reqParams, new BridgeCallback() {
            @Override
            public void onResult(JSONObject data) {
                if(data!=null){
                    int code = data.optInt("code",-1);
                    if(code==0){
                        JSONObject dataJO = data.optJSONObject("data");
                        JSONObject userInfoJO = dataJO ==null?null:dataJO.optJSONObject("login_info");
                        if(userInfoJO != null){
                            String uid = userInfoJO.optString("uid","");
                            String token = userInfoJO.optString("token","");
                            String extra = userInfoJO.optString("extra","");
                            if(callback!=null){
                                callback.onSuccess(uid,token,extra);
                            }
                        }else{
                            if(callback!=null){
                                callback.onFailed(-1,"user info is null");
                            }
                        }
                    }else{
                        String msg = data.optString("msg","");
                        if(callback!=null){
                            callback.onFailed(code, msg);
                        }
                    }
                }else{
                    if(callback!=null){
                        callback.onFailed(-1,"未知错误");
                    }
                }
            }
        });
    }
    /**
     * Runs action 1. Code 0 passes data to onSuccess, and any other code passes code, msg and data
     * to onFailed. A missing code counts as -1, and a null result fails with -1 and no data.
     */
    public boolean requestAction(Context context, JSONObject reqParams, final ActionCallback callback){
        return execute(context,1,reqParams, new BridgeCallback() {
            @Override
            public void onResult(JSONObject data) {
                if(data!=null){
                    int code = data.optInt("code",-1);
                    JSONObject dataJO = data.optJSONObject("data");
                    if(code==0){
                        if(callback!=null){
                            callback.onSuccess(dataJO);
                        }
                    }else{
                        String msg = data.optString("msg","");
                        if(callback!=null){
                            callback.onFailed(code, msg,dataJO);
                        }
                    }
                }else{
                    if(callback!=null){
                        callback.onFailed(-1,"未知错误",null);
                    }
                }
            }
        });
    }

    /**
     * Builds the JSON in two steps: the handler's values first, then each enabled bridge's device
     * info merged on top with mergeJson.
     */
    public String getExtraInfo(){
        JSONObject data = new JSONObject();
        if(cloudGameHandler!=null){
            try {
                // org.json's put drops a key whose value is null, so any field the handler returns
                // null for is left out rather than written as null.
                data.put("client_ip",cloudGameHandler.getValue("client_ip"));
                data.put("cid",cloudGameHandler.getValue("cid"));
                data.put("cid_time",cloudGameHandler.getValue("cid_time"));
                data.put("source",cloudGameHandler.getValue("source"));
                data.put("uid",cloudGameHandler.getValue("uid"));
                data.put("device_id",cloudGameHandler.getValue("device_id"));
                data.put("source_info",cloudGameHandler.getValue("source_info"));
                // extra_data is kept only when it parses as a JSON object; otherwise the inner
                // catch drops it and the other fields stay.
                String extra_data = cloudGameHandler.getValue("extra_data");
                if(!TextUtils.isEmpty(extra_data)){
                    try {
                        if(!TextUtils.isEmpty(extra_data)){
                            data.put("extra",new JSONObject(extra_data));
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
            }
        }
        CloudGameBridge enabledBridge = null;
        for (Map.Entry<String, CloudGameBridge> entry : bridges.entrySet()) {
            enabledBridge = entry.getValue();
            if(entry!=null && entry.getKey()!=null &&
                entry.getValue()==null){
                bridges.remove(entry.getKey());
                continue;
            }
            // A disabled bridge adds nothing. The plugin bridge counts as enabled only while a
            // login or pay executor reports support.
            if(!enabledBridge.isEnable2()){
                continue;
            }
            String deviceInfo = enabledBridge.getDeviceInfo2();

            // Device info that is null or not a JSON object is logged and skipped. A handler
            // "extra" and a plugin {"extra":{...}} are both objects, so they merge: {"a":1} and
            // {"b":2} become {"a":1,"b":2}.
            try {
                data = mergeJson(data,new JSONObject(deviceInfo));
            } catch (JSONException | NullPointerException e) {
                Logger2.log(e);
            }
        }
        return data.toString();
    }

    /**
     * Only an adapter that reports itself enabled is stored, and it becomes the target of
     * initCloudGame and execute. A later enabled adapter takes over as the target, while both stay
     * in the map for getExtraInfo.
     */
    public void registerCloudGame(String cloudGameClassName){
        if(pluginAvailable){
            CloudGameAdapter cloudGame = new CloudGameAdapter(cloudGameClassName);
            if(cloudGame.isEnable2()){
                cloudGameKey = cloudGame.getKey2();
                bridges.put(cloudGame.getKey2(),cloudGame);
            }
        }
    }

    /**
     * Forwards to the plugin bridge, which stores the executor as the login or pay executor
     * depending on its action.
     */
    public void registerExecutor(MPayPluginExecutor executor){
        if(pluginAvailable &&
                bridges.get("NetEaseCloudGame") instanceof PluginGameBridge){
            ((PluginGameBridge) bridges.get("NetEaseCloudGame")).registerExecutor(executor);
    }}

    /**
     * Unlike the plugin-related setters, this is stored even without the plugin; getExtraInfo
     * reads it on every call.
     */
    public void registerMpayCloudGameHandler(MpayCloudGameHandler mpayHandler){
        cloudGameHandler = mpayHandler;
    }
}
