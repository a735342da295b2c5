/*
 * Stores feature switches in one multi-process SharedPreferences file and refreshes them from a
 * remote JSON config. getSwitcherConfig issues a GET through HttpUtils, and the callback hands the
 * parsed object to applyConfig. applyConfig copies the int and string entries of the "conf" object
 * into the file when the remote version is newer or an update is forced. Every setter and getter
 * uses the same file name and treats a null Context as a no-op or a fixed default.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitcherConfig {
    public static final String TAG = SwitcherConfig.class.getSimpleName();

    /**
     * Mode 4 is Context.MODE_MULTI_PROCESS, which makes the platform reload the file after another
     * process has changed it.
     */
    public static SharedPreferences getMultiProcessSharePref(Context context, String key) {
        if (context == null) {
            return null;
        } else {
            return context.getSharedPreferences(key, 4);
        }
    }

    /**
     * 保存多进程开关配置项
     *
     * @param context    应用上下文
     * @param configName 配置项名称。
     * @param configVal  配置项取值，string类型。
     */
    public static void setSwicherString(Context context, String configName, String configVal) {
        // Same file and behavior as setSwitcherString; applyConfig calls this spelling. apply()
        // writes to disk asynchronously, so the value is visible in memory at once but can be lost
        // if the process dies right after.
        if (context == null) {
            return;
        }
        SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
        if (pref != null) {
            pref.edit().putString(configName, configVal).apply();
        }
    }


    /**
     * 保存多进程开关配置项
     *
     * @param context    Context 上下文
     * @param configName String 类型，配置项名称。
     * @param configVal  int 类型，配置项取值
     */
    public static void setSwitcherInt(Context context, String configName, int configVal) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
        if (pref != null) {
            pref.edit().putInt(configName, configVal).apply();
        }
    }

    /**
     * 读取开关配置
     *
     * @param context    Context 上下文
     * @param configName String类型，配置项名称。
     * @return 该配置项的取值，int类型，若没有该配置项，返回0.
     */
    public static int getSwitcherValueInt(Context context, String configName) {
        if (context == null) {
            return 0;
        } else {
            SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            return pref != null ? pref.getInt(configName, 0) : 0;
        }
    }

    public static int getSwitcherValueInt(Context context, String configName, int defVal) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
        // getInt throws ClassCastException if the key was stored as a string, which applyConfig
        // does whenever the remote value is a JSON string.
        return pref != null ? pref.getInt(configName, defVal) : defVal;
    }


    /**
     * 读取对应configName的多进程开关内容
     *
     * @param context    Context 上下文
     * @param configName String类型，配置项名称。
     * @return String 类型，该配置项的取值，为""时表示没有该配置项。
     */
    public static String getSwitcherValueString(Context context, String configName) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
        return pref != null ? pref.getString(configName, "") : "";
    }

    /**
     * 保存多进程开关配置项
     *
     * @param context    应用上下文
     * @param configName 配置项名称。
     * @param configVal  配置项取值，string类型。
     */
    public static void setSwitcherString(Context context, String configName, String configVal) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
        if (pref != null) {
            pref.edit().putString(configName, configVal).apply();
        }
    }

    /**
     * Reads "screen_extra_abis" as a JSON array string, so "[\"arm64-v8a\",\"x86\"]" gives a
     * two-element list. A missing key or invalid JSON yields an empty list, and non-string
     * elements are converted by optString.
     */
    public static List<String> getScreenSpecialAbis(Context context) {
        List<String> abis = new ArrayList<>();
        String abiStr = SwitcherConfig.getSwitcherValueString(context, "screen_extra_abis");
        if (abiStr != null && !abiStr.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(abiStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    abis.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return abis;
    }

    /**
     * The new thread only builds and queues the request, so this returns at once and needs
     * HttpUtils.Init to have run. The network call happens later in an HttpTask, and the callback,
     * and with it applyConfig, runs on that task's worker thread.
     */
    public static void getSwitcherConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.LOGI(TAG, "switcher request:" + AppConfig2.url);
                HttpUtils.httpGet(AppConfig2.url, new HttpUtils.Request2.ResponseCallback() {
                    @Override
                    public void onResult(int code, String resposne) {
                        // Only a 200 body is parsed; other statuses and the negative failure codes
                        // leave the stored switches unchanged.
                        if (code == HttpURLConnection.HTTP_OK) {
                            try {
                                LogUtil.LOGI(TAG, "switcher result:" + resposne);
                                JSONObject json = new JSONObject(resposne);
                                applyConfig(context, json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A missing "version" counts as 100 and an unstored local version reads as 0, so a first
     * config always applies (0 < 100). After that, a remote version equal to the stored one, such
     * as 100 against 100, is skipped unless force_update is 1.
     */
    private static void applyConfig(Context context, JSONObject config) {
        if (config != null) {
            JSONObject json = config.optJSONObject("conf");
            if (json != null) {
                int newVersion = json.optInt("version", 100);
                int forceUpdate = json.optInt("force_update", 0);
                int localVersion = SwitcherConfig.getSwitcherValueInt(context, "version");
                LogUtil.LOGI(TAG, "local version " + localVersion + "new_version\uff1a" + newVersion + " forceUpdate:" + forceUpdate);
                if (localVersion < newVersion || forceUpdate == 1) {
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        Object value = json.opt(key);
                        LogUtil.LOGI(TAG, "key:" + key + " value:" + value);
                        // Only Integer and String values are stored; booleans, doubles, longs and
                        // nested objects are ignored. Keys such as force_update are stored like
                        // any other key, but "version" is skipped here and written after the loop.
                        if (value != null && !key.equals("version")) {
                            if (value instanceof Integer) {
                                SwitcherConfig.setSwitcherInt(context, key, json.optInt(key, 0));
                            } else if (value instanceof String) {
                                SwitcherConfig.setSwicherString(context, key, json.optString(key, ""));
                            }
                            // log_2_file also takes effect immediately when it is an integer: 1
                            // enables logging to file and any other value disables it.
                            if (key.equals("log_2_file")) {
                                if (value instanceof Integer) {
                                    LogUtil.enableLog2File(json.optInt(key, 0) == 1);
                                }
                            }
                        }
                    }
                    // Writing the version last records it only after every entry has been stored;
                    // it saves newVersion, which is 100 when the config gave none.
                    SwitcherConfig.setSwitcherInt(context, "version", newVersion);
                } else {
                    LogUtil.LOGI(TAG, "no need update config");
                }
            }
        }
    }

}
