/*
 * Resumes a stored login for a game channel. onCreate loads the device info and the stored account
 * for the params' channel, and if either is missing it finishes with a ReloadIntent. Otherwise it
 * reads the login item config for the account's login type and shows a SelectPlatformPage with
 * that config's skip and agreement flags. Choosing a platform saves the account and finishes as a
 * login success, while dismissal asks for a reload.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.view.login.SelectPlatformPage;

public class SessionCheckController extends BaseLoginActivity {
    private Device userInfo;
    private Account roleInfo;

    private AccountStore dataHelper;

    public SessionCheckController(FragmentActivity activity) {
        super(activity);
    }

    protected AuthCallbackIntent parseIntent(Intent intent) {
        return new AuthCallbackIntent(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store is keyed on the params' game id; both the device and account lookups read
        // through it.
        dataHelper = new AccountStore(activity, ((AuthCallbackIntent) params).getGameId());
        userInfo = dataHelper.getLoginStore().getDeviceInfo();
        roleInfo = dataHelper.accounts().findAccount(((AuthCallbackIntent) params).getChannel());
        if (null == userInfo || null == roleInfo) {
            showLoginPage();
            return;
        }

        LoginChannels channels = LoginChannels.load(activity, ((AuthCallbackIntent) params).getGameId());
        // The config is looked up by the stored account's loginType, so its allowSkip and
        // needAgreement flags apply to that login method.
        LoginItemConfig config = channels.getChannelDetail(roleInfo.loginType);
        SelectPlatformPage noticeView = new SelectPlatformPage(activity, config.allowSkip, config.needAgreement, new SelectPlatformPage.SelectPlatformListener() {
            @Override
            public void onPlatformSelected(int platform) {
                // Saved with the chosen platform, then the screen ends as a successful login with
                // the stored device id.
                roleInfo.platform = platform;
                dataHelper.accounts().save(roleInfo, ((AuthCallbackIntent) params).getChannel(), true);
                finishWith(new LoginSuccessResult(userInfo.deviceId, roleInfo));
            }

            @Override
            public void onMessage(String message) {
                toast(message);
            }

            @Override
            public void onLoading() {
                onBackPressedHandled();
            }

            @Override
            public void onDismiss() {
                // Dismissing the page treats the session as not resumable and asks for the login
                // page again.
                showLoginPage();
            }
        });
        noticeView.show();
    }

    /**
     * The stored account cannot resume: the caller shows the login page again.
     */
    private void showLoginPage() {
        finishWith(new ReloadIntent());
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }
}
