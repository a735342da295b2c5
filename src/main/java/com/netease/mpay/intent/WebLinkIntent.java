/*
 * Carries a web-link request: a target login type, page URLs, a module name, login details and two
 * callbacks. Callers start from the AccountParams constructor and chain the setters, each of which
 * returns this. writeToBundle stores the target as its enum ordinal and each callback as a long id
 * got by registering it with LoginManager; the Intent constructor turns the ordinal back into a
 * LoginType and looks the callbacks up again by id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.server.task.WebLinkTask;
import com.netease.mpay.task.LoginRequestTask;

public class WebLinkIntent extends BaseIntentParams {

    /**
     * Receives a result code and message; kept in LoginManager's intentCallbacks while it crosses
     * an Intent.
     */
    public interface WebLinkCallback {
        void onResult(int code, String message);
    }

    public LoginRequestTask.LoginType target;

    public String url;

    public String outgoingUrl;

    public WebLinkTask.LinkCallback verifyCallback;

    public WebLinkCallback logoutCallback;

    public String loginUrl;

    public String uid;

    public boolean isGuestBind;

    public String module;

    public WebLinkIntent(Intent intent) {
        super(intent);
        // The target travels as an ordinal and is turned back into a constant by
        // LoginType.fromOrdinal.
        target = LoginRequestTask.LoginType.fromOrdinal(getInt(intent, IntentExtraKey.WEB_LINK_TARGET));
        url = getString(intent, IntentExtraKey.URL);
        outgoingUrl = getString(intent, IntentExtraKey.WEB_LINK_OUTGOING);
        module = getString(intent, IntentExtraKey.WEB_LINK_MODULE);
        loginUrl = getString(intent, IntentExtraKey.WEB_LOGIN_URL);
        uid = getString(intent, IntentExtraKey.UID);
        isGuestBind = getBoolean(intent, IntentExtraKey.IS_GUEST_BIND);
        long callback = getLong(intent, IntentExtraKey.WEB_VERIFY_CALLBACK);
        // Only a positive id is looked up; zero or a negative id leaves verifyCallback null.
        if (callback > 0) {
            verifyCallback = LoginManager.getInstance().onlineAccountCallbacks.get(callback);
        }
        // The same local is reused for the logout callback's id, which is looked up in a different
        // registry.
        callback = getLong(intent, IntentExtraKey.ON_LOGOUT_CALLBACK);
        if (callback > 0){
            logoutCallback = LoginManager.getInstance().intentCallbacks.get(callback);
        }
    }

    /**
     * Only the target is set; the other fields stay null or false until the setters fill them.
     */
    public WebLinkIntent(AccountParams params,LoginRequestTask.LoginType loginType) {
        super(params);
        target = loginType;
    }

    public WebLinkIntent setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLinkIntent setVerifyCallback(WebLinkTask.LinkCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
        return this;
    }

    /**
     * Sets the three login fields together, returning this so calls can be chained.
     */
    public WebLinkIntent setLoginInfo(String loginUrl, String uid, boolean isGuestBind){
        this.loginUrl = loginUrl;
        this.uid = uid;
        this.isGuestBind = isGuestBind;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // A null target is left out of the bundle rather than written as an ordinal.
        if (target != null) {
            put(bundle, IntentExtraKey.WEB_LINK_TARGET, target.ordinal());
        }
        put(bundle, IntentExtraKey.URL, url);
        put(bundle, IntentExtraKey.WEB_LINK_OUTGOING, outgoingUrl);
        put(bundle, IntentExtraKey.WEB_LOGIN_URL, loginUrl);
        put(bundle, IntentExtraKey.WEB_LINK_MODULE, module);
        put(bundle, IntentExtraKey.UID, uid);
        put(bundle, IntentExtraKey.IS_GUEST_BIND, isGuestBind);
        // Each write registers the verify callback again and stores the id it returns; the reader
        // accepts that id only if it is positive.
        if (verifyCallback != null) {
            long callback = LoginManager.getInstance().onlineAccountCallbacks.register(verifyCallback);
            put(bundle, IntentExtraKey.WEB_VERIFY_CALLBACK, callback);
        }
        // The logout callback goes to intentCallbacks, a registry separate from the one holding
        // the verify callback.
        if (logoutCallback != null) {
            long callback = LoginManager.getInstance().intentCallbacks.register(logoutCallback);
            put(bundle, IntentExtraKey.ON_LOGOUT_CALLBACK, callback);
        }
    }

    public WebLinkIntent setModule(String module) {
        this.module = module;
        return this;
    }

    public WebLinkIntent setOutgoingUrl(String outgoingUrl) {
        this.outgoingUrl = outgoingUrl;
        return this;
    }

    public WebLinkIntent setLogoutCallback(WebLinkCallback callback) {
        logoutCallback = callback;
        return this;
    }
}
