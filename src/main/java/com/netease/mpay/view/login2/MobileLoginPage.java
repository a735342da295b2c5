/*
 * Phone-number login page. render builds a PhoneInputHelper over the mobile editor, feeding it the
 * zone list and the preset number from LoginData. Numbers are sent to MobileLoginView.onSubmit
 * both when the number changes and when the login button is pressed. The editor's enabled state
 * follows show and hide, and a non-empty hint is reported once through onMessage at the end of
 * render.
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

public class MobileLoginPage<InitData extends LoginData, ViewInterface extends MobileLoginPage.MobileLoginView> extends BaseLoginView<InitData, ViewInterface>{

    /**
     * Stays null until render runs, which is why show and hide check it before use.
     */
    protected PhoneInputHelper mobileEditor;

    public interface MobileLoginView extends LoginErrorListener {
        void onSubmit(String mobile);
        boolean isMobileEditable();
        void onCancel();
    }

    public MobileLoginPage(Activity activity, InitData data, ViewInterface view) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), data, view);
    }

    @Override
    void render(){
        // isMobileEditable is read once, at construction, so later changes to its answer do not
        // reach this helper.
        mobileEditor = new PhoneInputHelper(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), initData.mobile, callbacks.isMobileEditable()) {
            @Override
            public ArrayList<StringPair> getZones() {
                return initData.entries;
            }

            @Override
            public void onNumberChanged(String newMobile) {
                callbacks.onSubmit(newMobile);
            }

            @Override
            public void onPopupToggled(boolean isOpen) {
                // The main content is visible while isOpen is true and removed from the layout
                // while it is false.
                rootView.findViewById(R.id.netease_mpay__main_content).setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }

            @Override
            public String getInitialNumber() {
                return PluginHelper.getString(activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void onOnePassClick() {
                // A one-pass click is reported to the host as a cancel.
                callbacks.onCancel();
            }
        };
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new SafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                callbacks.onSubmit(mobileEditor.getFullNumber());
            }
        }.enableCustomListener());
        // The page starts with the other-channel link hidden.
        setOtherChannelVisible(false);
        if(!TextUtils.isEmpty(initData.hint)){
            this.callbacks.onMessage(this.initData.hint);
        }
    }

    /**
     * When isVisible is true, the channel link shows and the two spacers collapse to GONE. When it
     * is false, the link is removed but the spacers stay INVISIBLE, so they still take up space.
     */
    protected void setOtherChannelVisible(boolean isVisible) {
        rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(isVisible ? View.GONE : View.INVISIBLE);
        rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(isVisible ? View.GONE : View.INVISIBLE);
        rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hide() {
        // The editor is disabled before the base hide runs; show reverses this by enabling it
        // before the base show.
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
