/*
 * Shows a single login button styled from the accountInfo entry and passes each click to the
 * view's onLoginClick. The type parameters let subclasses widen the page data and the callback
 * interface.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.widget.SafeClickListener;

public class DouyinCloudLoginPage<InitData extends DouyinCloudLoginPage.CloudLoginData, ViewInterface extends DouyinCloudLoginPage.CloudLoginView> extends BaseLoginView<InitData, ViewInterface> {

    public DouyinCloudLoginPage(Activity activity, InitData data, ViewInterface view) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud_login), data, view);
    }

    public static class CloudLoginData {
        AccountList config;
        LoginEntry accountInfo;

        public CloudLoginData(AccountList config, LoginEntry accountInfo) {
            this.config = config;
            this.accountInfo = accountInfo;
        }
    }

    public interface CloudLoginView extends LoginErrorListener {
        void onLoginClick();
    }

    @Override
    void render() {
       SafeClickListener clickListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onLoginClick();
            }
        }.enableCustomListener();
       TextView loginButton = rootView.findViewById(R.id.netease_mpay__login_login);
       // accountInfo must be non-null here. The same TextView is passed as both arguments of
       // bindLargeButton.
       initData.accountInfo.bindLargeButton(activity, loginButton, loginButton);
       // The listener is set after bindLargeButton, so it is the listener the button ends up with.
       loginButton.setOnClickListener(clickListener);
    }
}
