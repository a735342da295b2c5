/*
 * Hosts the URS registration flow, or URS binding for a guest account, in a web page. onCreate
 * sets the title and starts a LoginRequestTask whose login type follows isGuestBind, passing the
 * designated uid along. params is the AuthCallbackIntent from createArgs, which also supplies the
 * source for the window config.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.widget.webview.WebLinksActivity;

public class RegisterUrsPage extends WebLinksActivity {

    /**
     * Cached in onCreate and read by showTitle, so the title is set after this field is filled.
     */
    private Resources resources;

    public RegisterUrsPage(FragmentActivity activity) {
        super(activity);
    }

    protected AuthCallbackIntent parseIntent(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((AuthCallbackIntent)params).getSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = activity.getResources();

        showTitle();

        startRegisterUrs();
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    /**
     * The same isGuestBind flag picks GUEST_BIND_URS over REGIST_URS and is also passed to
     * pickValue, after a null and the designated uid.
     */
    private void startRegisterUrs(){
        startTask(
        new LoginRequestTask(activity,
                ((AuthCallbackIntent)params).getGameId(),
                ((AuthCallbackIntent)params).getChannel(),
                ((AuthCallbackIntent)params).isGuestBind ? LoginRequestTask.LoginType.GUEST_BIND_URS : LoginRequestTask.LoginType.REGIST_URS
        )
                .pickValue(null,((AuthCallbackIntent)params).designatedUid,((AuthCallbackIntent)params).isGuestBind)
        );
    }

    private void showTitle(){
        super.setActionTitle(resources.getString(R.string.netease_mpay__login_registration_title));
    }
}
