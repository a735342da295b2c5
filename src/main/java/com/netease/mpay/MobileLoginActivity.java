/*
 * Builds the mobile-number login screen. It reads the stored login config for the app id and the
 * provider list of login channel 14. It pre-fills the number from the uid parameter and the hint
 * from the extra parameter. A LoginContentPresenter shows this, with MobileLoginCallback handling
 * user actions.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginIntentParams;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.view.login.LoginContentPresenter;
import com.netease.mpay.view.login.SelfCheckPresenter;

public class MobileLoginActivity extends BaseLoginActivity {

    public MobileLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected BaseIntentParams createArgs(Intent bundle) {
        return createIntent(bundle);
    }

    protected LoginIntentParams createIntent(Intent intent) {
        return new LoginIntentParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored config only chooses the presenter's style through createLoginStyle.
        LoginConfig config = new AccountStore(activity, ((LoginIntentParams) params).getAppId()).getConfigStore().getLoginConfig();
        // The channel list is loaded for the same app id as the config; getChannelDetail(14)
        // supplies the providers for the self-check data.
        LoginContentPresenter presenter = new LoginContentPresenter(activity,
                new SelfCheckPresenter.SelfCheckData(LoginChannels.load(activity, ((LoginIntentParams) params).getAppId()).getChannelDetail(14).getProviderList())
                        .setMobile(((LoginIntentParams) params).uid)
                        .setHint(((LoginIntentParams) params).extra),
                new MobileLoginCallback(this),
                createLoginStyle(config));
        presenter.show();
    }
}
