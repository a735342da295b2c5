/*
 * A step in the open-live check that requires a logged-in user who has passed real-name
 * verification. Without login it reports a not-logged-in message through the callback and stops.
 * Otherwise it wraps the callback in a LiveOpenTask and a RealNameCallback. If a foreground
 * activity that is not finishing exists, it either fetches the real-name info first when the
 * stored status is 0 or goes straight to checkAuthAndOpenLive.
 */
package meltefen;

import android.app.Activity;
import android.content.Intent;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

public class RealNameInterceptor implements CallbackRegistry {
    @Override
    public void remove() {
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckRealNameInterceptor check realName");
        if (!UserConfig.getLoginState()) {
            // The not-logged-in text comes from a resource with no format arguments, and both
            // flags passed along with it are true.
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tip_unlogin, new Object[0]), true, true);
            return;
        }
        boolean authStatusUnset = false;
        LiveOpenTask liveOpenTask = new LiveOpenTask(this, callback);
        RealNameCallback realNameCallback = new RealNameCallback(this, callback);
        Activity topPageActivity = AppContextHolder.getCurrentActivity();
        // When there is no current activity, or it is finishing, the method returns without
        // calling the callback at all.
        if (topPageActivity != null && !topPageActivity.isFinishing()) {
            if (!UserConfig.getLoginState()) {
                liveOpenTask.run();
                return;
            }
            if (RealNameConfig.getAuthStatus() == 0) {
                authStatusUnset = true;
            }
            if (authStatusUnset) {
                CLog.i("TAG_REAL_NAME", "checkAuthAndOpenLive RealNameConfig.getAuthStatus() == 0");
                // The two tasks go to RealNameAuthObserver, which receives the request's result;
                // this method returns without calling checkAuthAndOpenLive itself.
                CcUtils.requestRealNameInfo().compose(InstanceHolder.instance).subscribe(new RealNameAuthObserver(topPageActivity, liveOpenTask, realNameCallback));
                return;
            }
            checkAuthAndOpenLive(topPageActivity, liveOpenTask, realNameCallback);
        }
    }

    /**
     * A player whose real name is verified goes on at once; any other opens the real-name screen,
     * whose success goes on with the start and whose leaving ends it quietly.
     */
    public static void checkAuthAndOpenLive(Activity activity, PlaceholderTask errorHandler, Runnable onAuthorized) {
        if (RealNameConfig.getAuthStatus() == 2) {
            onAuthorized.run();
            return;
        }
        errorHandler.message = "";
        AuthResultCallbacks.setCallbacks(onAuthorized, errorHandler);
        activity.startActivity(new Intent(activity, ZhimaAuthActivity.class));
    }
}
