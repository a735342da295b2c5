/*
 * Phone-entry page for users without an account, built on the same PhoneInputHelper pattern as
 * MobileLoginPage. Here the editor always receives false where MobileLoginPage asks the host, and
 * every number reaches NoneUserLoginView.onMobileSubmitted, whether it comes from a change in the
 * field or from the login button. The editor is enabled and disabled alongside show and hide, and
 * a non-empty hint is reported once through onMessage.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

public class NoneUserLoginPage<InitData extends LoginData, ViewInterface extends NoneUserLoginPage.NoneUserLoginView> extends BaseLoginView<InitData, ViewInterface>{

    /**
     * Stays null until render runs, so show and hide check it before use.
     */
    protected PhoneInputHelper mobileEditor;

    public interface NoneUserLoginView extends LoginErrorListener{
        void onMobileSubmitted(String mobile);
    }

    public NoneUserLoginPage(Activity activity, InitData data, ViewInterface view) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), data, view);
    }

    @Override
    void render(){
        // The fourth argument is fixed at false instead of coming from the callbacks.
        mobileEditor = new PhoneInputHelper(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), initData.mobile, false) {
            @Override
            public ArrayList<StringPair> getZones() {
                return initData.entries;
            }

            @Override
            public void onNumberChanged(String newMobile) {
                callbacks.onMobileSubmitted(newMobile);
            }

            @Override
            public void onPopupToggled(boolean isOpen) {
                // The popup toggles the whole page root, not just a content area: the page is
                // visible while the popup is open and gone while it is closed.
                rootView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }

            @Override
            public String getInitialNumber() {
                return PluginHelper.getString(activity, R.string.netease_mpay__login_input_mobile);
            }

            // A one-pass click has no effect on this page.
            @Override
            public void onOnePassClick() {
            }
        };
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new SafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                callbacks.onMobileSubmitted(mobileEditor.getFullNumber());
            }
        }.enableCustomListener());
        // The page starts with the other-channel link hidden; see setOtherChannelVisible for how
        // the spacers are handled.
        setOtherChannelVisible(false);
        if(!TextUtils.isEmpty(initData.hint)){
            this.callbacks.onMessage(this.initData.hint);
        }
    }

    /**
     * When isVisible is true, the link is shown and the spacers are GONE. When it is false, the
     * link is GONE and the spacers stay INVISIBLE, so they keep their space.
     */
    protected void setOtherChannelVisible(boolean isVisible) {
        rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(isVisible ? View.GONE : View.INVISIBLE);
        rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(isVisible ? View.GONE : View.INVISIBLE);
        rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hide() {
        // The editor is disabled before the base hide runs, and re-enabled before the base show.
        if (mobileEditor != null) {
            mobileEditor.disable();
        }
        super.hide();
    }

    @Override
    public void show() {
        if (mobileEditor != null) {
            mobileEditor.enable();
        }
        super.show();
    }
}
