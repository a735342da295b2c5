/*
 * On click, shows the loading state of the fragment's callback, then sends the app scheme and
 * version over TCP; WalletRealNameSyncHandler handles the reply.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class SyncRealNameListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public SyncRealNameListener(AuthFillInfoFragment authFillInfoFragment) {
        this.fragment = authFillInfoFragment;
    }

    public void onClick(View view) {
        AuthFillInfoFragment.getCallback(this.fragment).showLoading();
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("from_app", CcUtils.getLiveSdkIntentScheme());
            // The version sent is whatever DeviceInfo.getVersionName returns, which is the fixed
            // "0.0.1".
            jsonData.mJsonData.put("app_version", DeviceInfo.getVersionName(AppContextHolder.getContext()));
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2212, jsonData, true, true, new WalletRealNameSyncHandler());
        } catch (Exception e) {
            // A failure while filling or sending the request is only logged, with the exception
            // message appended.
            Log.e("AuthTcp", StringUtils2.newBuilder("syncWalletRealNameInfo").append(e.getMessage()).toString(), false);
        }
    }
}
