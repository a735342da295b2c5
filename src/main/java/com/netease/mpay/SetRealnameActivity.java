/*
 * Shows a web page for setting the real-name identity of the stored account for the caller's
 * channel, then reports an integer result to the params' listener. onCreate looks up the account
 * in the AccountStore. If there is no account, or it has no token, onCreate reports 999 and
 * finishes; otherwise it starts a SET_REALNAME LoginRequestTask for that uid. Page callbacks go
 * through reportResult, which records whether the page reported an update and saves realnameSet.
 * closeWindow turns that state into the final code.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.widget.webview.WebLinksActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRealnameActivity extends WebLinksActivity {

    private com.netease.mpay.storage.AccountStore dataStore;
    private com.netease.mpay.config.model.Account userInfo;
    /**
     * Set only by reportResult when the page says it changed the real name. It makes closeWindow
     * report 2 whatever realnameSet holds.
     */
    private boolean realnameUpdated;

    public SetRealnameActivity(FragmentActivity activity) {
        super(activity);
    }

    protected com.netease.mpay.intent.SetRealnameParams buildParams(Intent intent) {
        return new com.netease.mpay.intent.SetRealnameParams(intent);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((com.netease.mpay.intent.SetRealnameParams) this.params).getSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setActionTitle(com.netease.mpay.PluginHelper.getString(activity, R.string.netease_mpay__set_realname));

        realnameUpdated = false;

        this.dataStore = new com.netease.mpay.storage.AccountStore(activity, ((com.netease.mpay.intent.SetRealnameParams) this.params).getAppId());
        this.userInfo = dataStore.accounts().findAccount(((com.netease.mpay.intent.SetRealnameParams) this.params).getChannel());

        // An account without a token cannot drive the request, so the listener hears 999 (the same
        // code closeWindow uses for a missing account) and the activity finishes before any task
        // starts.
        if (this.userInfo == null || TextUtils.isEmpty(this.userInfo.token)) {
            if (((com.netease.mpay.intent.SetRealnameParams) this.params).listener != null) {
                ((com.netease.mpay.intent.SetRealnameParams) this.params).listener.onFinish(999);
            }
            activity.finish();
            return;
        }

        // Loads the real-name page through the login request task for the stored account (its
        // uid: the task looks up no account of its own).
        this.startTask(new com.netease.mpay.task.LoginRequestTask(activity, ((com.netease.mpay.intent.SetRealnameParams) this.params).getAppId(), ((com.netease.mpay.intent.SetRealnameParams) this.params).getChannel(), com.netease.mpay.task.LoginRequestTask.LoginType.SET_REALNAME)
                .pickValue(null, this.userInfo.uid, false));
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return buildParams(args);
    }

    @Override
    public void closeWindow() {
        super.closeWindow();

        // The listener is called after super.closeWindow(). A page update outranks the stored
        // flag: after reportResult(true) realnameSet is also true, yet the code is 2, not 0.
        if (((com.netease.mpay.intent.SetRealnameParams) this.params).listener != null) {
            // 999: no account, 2: updated by the page, 1: realname not set, 0: realname already set
            int resultCode = (this.userInfo == null ? 999 : (realnameUpdated ? 2 : (!userInfo.realnameSet ? 1 : 0)));
            ((com.netease.mpay.intent.SetRealnameParams) this.params).listener.onFinish(resultCode);
        }
    }

    /**
     * The update flag only ever turns on. realnameSet is written to the store just when it flips
     * from false to true, so repeated calls save once. Relies on userInfo being set, since
     * onCreate only starts the page when an account was found.
     */
    private void reportResult(boolean updated) {
        if (updated) {
            realnameUpdated = true;
        }

        if (!this.userInfo.realnameSet) {
            this.userInfo.realnameSet = true;
            dataStore.accounts().save(userInfo, ((com.netease.mpay.intent.SetRealnameParams) this.params).getChannel(), true);
        }
    }

    @Override
    public void onRealnameVerify(String extraInfo) {
        // A missing "updated" field counts as false. Unparseable input is logged and still
        // reported as not updated, so realnameSet is saved either way.
        boolean updated = false;
        try {
            JSONObject jsonObj = new JSONObject(extraInfo);
            updated = jsonObj.optBoolean("updated", false);
        } catch (JSONException e) {
            Logger2.logError(e);
        } catch (Exception e) {
            Logger2.logError(e);
        }
        reportResult(updated);
    }

    @Override
    public void onVerify(String extraInfo) {
        // This callback always counts as an update, so the closeWindow that follows reports 2.
        reportResult(true);
        closeWindow();
    }
}
