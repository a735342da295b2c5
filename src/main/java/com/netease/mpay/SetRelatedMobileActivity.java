/*
 * Shows a web page for binding a mobile number to the stored account of the caller's channel. When
 * the window closes, the listener receives a User built from the device id and that account.
 * onCreate finishes with a null result when the account is missing or has no token; otherwise it
 * starts a SET_RELATED_MOBILE login request for the account's uid. onVerifyRelatedMobile updates
 * the account's mobile bind status in the store as the page reports it.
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
import org.json.JSONTokener;

public class SetRelatedMobileActivity extends WebLinksActivity {

    private com.netease.mpay.storage.AccountStore dataStore;
    private com.netease.mpay.config.model.Account userInfo;

    public SetRelatedMobileActivity(FragmentActivity activity) {
        super(activity);
    }

    protected com.netease.mpay.intent.SetRelatedMobileParams createParams(Intent intent) {
        return new com.netease.mpay.intent.SetRelatedMobileParams(intent);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setActionTitle(com.netease.mpay.PluginHelper.getString(activity, R.string.netease_mpay__set_related_mobile));

        this.dataStore = new com.netease.mpay.storage.AccountStore(activity, ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getAppId());
        this.userInfo = dataStore.accounts().findAccount(((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getChannel());

        // The listener gets null rather than a User here, since there is no usable account to pass
        // on.
        if (this.userInfo == null || TextUtils.isEmpty(this.userInfo.token)) {
            if (((com.netease.mpay.intent.SetRelatedMobileParams) this.params).listener != null) {
                ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).listener.onFinish(null);
            }
            activity.finish();
            return;
        }
        this.startTask(new com.netease.mpay.task.LoginRequestTask(activity, ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getAppId(), ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getChannel(), com.netease.mpay.task.LoginRequestTask.LoginType.SET_RELATED_MOBILE)
                .pickValue(null, this.userInfo.uid, false));
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return createParams(args);
    }

    @Override
    public void closeWindow() {
        super.closeWindow();

        // The User wraps the same userInfo object, so it reflects any mobileBindStatus saved by
        // onVerifyRelatedMobile.
        if (((com.netease.mpay.intent.SetRelatedMobileParams) this.params).listener != null) {
            ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).listener.onFinish(new User(this.dataStore.getLoginStore().getDeviceInfo().deviceId, this.userInfo));
        }
    }

    @Override
    public void onVerifyRelatedMobile(String extraInfo) {
        try {
            // A missing "mobile_bind_status" counts as 0. A JSONException or NullPointerException
            // is logged and leaves the account unchanged.
            JSONObject jsonObj = (JSONObject) new JSONTokener(extraInfo).nextValue();
            int mobileStatus = jsonObj.optInt("mobile_bind_status", 0);
            // Saves only when the status differs, so repeated identical callbacks cause no store
            // write.
            if (this.userInfo.mobileBindStatus != mobileStatus) {
                this.userInfo.mobileBindStatus = mobileStatus;
                dataStore.accounts().save(userInfo, ((com.netease.mpay.intent.SetRelatedMobileParams) this.params).getChannel(), true);
            }
        } catch (JSONException e) {
            Logger2.logError(e);
        } catch (NullPointerException e) {
            Logger2.logError(e);
        }
    }
}
