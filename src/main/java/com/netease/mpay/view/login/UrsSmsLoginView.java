/*
 * Shows the SMS login screen by inflating its layout with the given age-tips style and letting
 * SmsLoginPage render it from the mobile number string and the listener.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.SmsLoginPage;
import com.netease.mpay.widget.AgeTipsWidget;

public class UrsSmsLoginView extends BaseView<String, UrsSmsLoginView.SmsLoginListener> {

    public interface SmsLoginListener extends PresenterCallback, SmsLoginPage.SmsLoginView {
    }

    public UrsSmsLoginView(Activity activity, String mobile, SmsLoginListener listener, AgeTipsWidget.Style uiStyle) {
        super(activity, mobile, listener, R.layout.netease_mpay__login_urs_login_sms, uiStyle);
    }

    @Override
    void initViews() {
        new SmsLoginPage(activity, data, listener).render();
    }
}
