/*
 * Turns a boolean outcome into an AuthResult, success with empty content or failure with the
 * localized login-failed text, and delivers it under the DaShen broadcast action, which also
 * finishes the held activity.
 */
package com.netease.mpay.auth;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

public class DaShenAuthHelper {
    private Activity activity;

    public DaShenAuthHelper(Activity activity) {
        this.activity = activity;
    }

    public void notifyResult(boolean success) {
        AuthResult result;
        if (success) {
            result = new AuthResult(AuthResult.RESULT_SUCCESS, "");
        } else {
            result = new AuthResult(AuthResult.RESULT_FAIL, PluginHelper.getString(activity, R.string.netease_mpay__login_failed));
        }
        result.broadcastFinish(activity, "com.netease.mpay.auth.DaShenAuthBroadCast");
    }
}
