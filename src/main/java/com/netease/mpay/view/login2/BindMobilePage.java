/*
 * Shows the mobile-binding screen. render wires a phone-number editor, a submit button and an
 * optional other-channels link to the BindMobileActions callbacks, using the zone list and channel
 * list held in BindMobileData. The editor's number handler and the login button both end in
 * callbacks.onSubmit with a number. show and hide enable or disable the editor along with the page
 * itself.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

public class BindMobilePage extends BaseLoginView<BindMobilePage.BindMobileData, BindMobilePage.BindMobileActions> {

    /**
     * Assigned only in render, so it stays null until the page is rendered; show and hide check
     * for that.
     */
    protected PhoneInputHelper mobileEditor;

    public BindMobilePage(Activity activity, BindMobilePage.BindMobileData initData, BindMobilePage.BindMobileActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__bind_with_mobile), initData, callbacks);
    }

    @Override
    void render() {
        // The zone list is the entries list handed to LoginData, and whether the number can be
        // edited is asked of the callbacks once, at render time.
        mobileEditor = new PhoneInputHelper(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), null, callbacks.isMobileEditable()) {
            @Override
            public ArrayList<StringPair> getZones() {
                return initData.entries;
            }

            @Override
            public void onNumberChanged(String number) {
                // Runs on the keyboard's action key (Done, Go, Next or Send), not on typing; the
                // number goes to onSubmit, the same callback the login button uses.
                callbacks.onSubmit(number);
            }

            @Override
            public void onPopupToggled(boolean show) {
                // The content view is looked up by id at each toggle and null-checked; a true flag
                // makes it visible and false removes it from layout.
                View v = rootView.findViewById(R.id.netease_mpay__bind_content);
                if (v != null) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public String getInitialNumber() {
                return PluginHelper.getString(activity, R.string.netease_mpay__bind_mobile_input_hint);
            }

            @Override
            public void onOnePassClick() {
                callbacks.onCancel();
            }
        };

        SafeClickListener loginListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Reads the number from the editor at click time, so edits made after render are
                // included in what is submitted.
                callbacks.onSubmit(mobileEditor.getFullNumber());
            }
        }.enableCustomListener();
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(loginListener);

        ArrayList<LoginEntry> otherChannels = initData.otherChannels;
        View otherBindChannel = rootView.findViewById(R.id.netease_mpay__other_bind_channel);
        // A null or empty channel list hides the entry point; one or more channels show it and
        // send clicks to onOtherChannels.
        if (otherChannels == null || otherChannels.size() < 1) {
            otherBindChannel.setVisibility(View.GONE);
        } else {
            otherBindChannel.setVisibility(View.VISIBLE);
            otherBindChannel.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onOtherChannels();
                }
            }.enableCustomListener());
        }
    }

    @Override
    public void hide() {
        // Disables the editor before the base hide runs; skipped when render has not created the
        // editor yet.
        if (mobileEditor != null) {
            mobileEditor.disable();
        }
        super.hide();
    }

    @Override
    public void show() {
        // Re-enables the editor that hide disabled, again only if render has already built it.
        if (mobileEditor != null) {
            mobileEditor.enable();
        }
        super.show();
    }

    public static class BindMobileData extends LoginData<BindMobileData> {
        ArrayList<LoginEntry> otherChannels;

        public BindMobileData(ArrayList<StringPair> entries, ArrayList<LoginEntry> otherChannels) {
            super(entries);
            this.otherChannels = otherChannels;
        }
    }

    public interface BindMobileActions extends MobileLoginPage.MobileLoginView {
        void onOtherChannels();
    }
}
