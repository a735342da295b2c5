/*
 * Shows the sign methods passed in the intent in a SignChannelPage with an empty channel list. The
 * user's choice goes back to the caller as an activity result; nothing is signed here. Selecting a
 * method finishes with SignMethodSelectedResult after checking that its app is installed.
 * onLoading finishes with a CloseResult and onDismiss with a ReloadIntent, so the caller can tell
 * the two exits apart. The priority and unsign callbacks do nothing.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.SignMethodsIntent;
import com.netease.mpay.intent.SignMethodSelectedResult;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.task.SignState;
import com.netease.mpay.view.login.SignChannelPage;
import com.netease.mpay.widget.image.ImageLoader2;

public class SignQrActivity extends SignFlowBase {

    private SignChannelPage signDialog;

    public SignQrActivity(FragmentActivity activity) {
        super(activity);
    }

    protected SignMethodsIntent createParams(Intent intent) {
        return new SignMethodsIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signDialog == null) {
            signDialog = new SignChannelPage(activity, new SignLaunchListener());
            signDialog.show();
        }
        // A SignInfo built locally: an empty ChannelListResponse, so no channels show as signed,
        // and the methods taken straight from the intent.
        SignState.SignInfo signInfo = new SignState.SignInfo();
        signInfo.channels = new ChannelListResponse();
        signInfo.methods = ((SignMethodsIntent) params).signMethods;
        signDialog.onBind(signInfo);
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return createParams(args);
    }

    private class SignLaunchListener implements SignChannelPage.SignChannelListener {

        @Override
        public void onPrioritySet(int priority) {

        }

        @Override
        public void loadIcon(ImageView imageView, String iconUrl, int defaultIcon, int size) {
            new ImageLoader2(iconUrl, size, size).setErrorResId(defaultIcon).load(activity, ((SignMethodsIntent) params).getGameId(), imageView);
        }

        @Override
        public boolean isSignSupported() {
            // Returns true, whereas SignMethodsActivity's listener returns false.
            return true;
        }

        @Override
        public void onUnsign(int channelId) {

        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onChannelSelect(int channelId) {
            SignMethods.SignMethod signMethod = null;
            // The intent may carry no methods; then every selection shows the server error toast.
            if (((SignMethodsIntent) params).signMethods != null) {
                signMethod = ((SignMethodsIntent) params).signMethods.findByCode(channelId);
            }
            if (signMethod == null) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server));
            } else {
                // An empty packageName skips the install check. A missing app shows a toast and
                // leaves the page open.
                if (!TextUtils.isEmpty(signMethod.packageName) && !AppInstallUtil.isPackagePresent(activity, signMethod.packageName)) {
                    toast(String.format(PluginHelper.getString(activity, R.string.netease_mpay__need_install_app), signMethod.name));
                } else {
                    // Finishes this activity with the chosen method as its result.
                    new SignMethodSelectedResult(signMethod).finishWithResult(activity);
                }
            }
        }

        @Override
        public void onLoading() {
            new CloseResult().finishWithResult(activity);
        }

        @Override
        public void onDismiss() {
            new ReloadIntent().finishWithResult(activity);
        }
    }
}
