/*
 * Binds one key/value condition on the shared crash-reporting kit, filling in defaults for empty
 * input. Any failure is turned into warning logs rather than passed on to the caller.
 */
package com.netease.ntunisdk.unifix_hotfix_library.crash;

import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

public class CrashHunterSetting {
    private static final String TAG = "CrashHunterSetting";

    public static void setOnCrashHunter(String conditionKey, String conditionValue){
        try {
            // A null or empty key becomes "hotfix" and a null or empty value becomes "true", so
            // calling with two nulls binds hotfix -> true.
            if (TextUtils.isEmpty(conditionKey)){
                conditionKey = "hotfix";
            }
            if (TextUtils.isEmpty(conditionValue)){
                conditionValue = "true";
            }
            NTCrashHunterKit.sharedKit().safelyBindCondition(conditionKey,conditionValue);
            LogUtil.i(TAG,"crash hunter Bind Condition: "+conditionKey+" -- "+conditionValue);
        } catch (Throwable t){
            LogUtil.w(TAG, "error occurred when exec setOnCrashHunter: " + t.getMessage());
            LogUtil.w(TAG, "Your crash hunter inside your package may not be able to compat with uniFix, please use the latest version.\n Try to visit site [ https://portal.example/appdump/<<<<your-project-game-id>>>>/sdk/sdk-download ] and upgrade it.");
        }
    }
}
