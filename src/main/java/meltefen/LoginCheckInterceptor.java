package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;

/**
 * Goes on only for a player logged in to CC. Without a game ticket to log in with, the phone login
 * screen opens; the start ends with the not-logged-in tip.
 */
public class LoginCheckInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "LoginCheckInterceptor logged in:" + LoginManager.getInstance().isLoggedIn());
        if (LoginManager.getInstance().isLoggedIn()) {
            callback.onCancel();
            return;
        }
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        if (!CCRecordLiveSDKMgr.getInstance().getCcSDKController().isTicketLoginType(config.ticketType)) {
            if (LiveEndConfig.useDialogStyle) {
                LivePhoneLoginDialogFragment.show();
            } else {
                LivePhoneLoginActivity.start();
            }
        }
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tip_unlogin), true, true);
    }

    @Override
    public void remove() {
    }
}
