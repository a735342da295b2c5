/*
 * Base parameters for login screens that report to an AuthenticationCallback. A callback object
 * cannot go into an Intent, so the constructor registers it with LoginManager's
 * authenticationCallbacks and writes only the returned id, or -1 for none; the Intent constructor
 * looks the callback up again by that id. At the end of a flow, dispatchResult passes a result
 * through resolveResult and finishes the activity with whatever handler comes back. resolveResult
 * may swap in a ReloadIntent, notify the callback or show a security-message dialog.
 * onAccountSelected turns a stored account into such a result.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.LoginManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkContext;
import com.netease.mpay.User;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.storage.model.Session;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.view.widget.WelcomeBackPresenter;
import com.netease.mpay.widget.Alerters;

public class AuthCallbackIntent extends BaseIntentParams {

    /**
     * -1 means no callback was registered; any other value is a key into LoginManager's
     * authenticationCallbacks.
     */
    public long callbackId;
    public AuthenticationCallback callback;
    public String designatedUid;
    public boolean isGuestBind;

    public AuthCallbackIntent(Intent intent) {
        super(intent);

        callbackId = getLong(intent, IntentExtraKey.AUTH_CALLBACK_ID);
        // Maps the id back to the callback object registered by the sending side.
        callback = callbackId == -1 ? null:LoginManager.getInstance().authenticationCallbacks.get(callbackId);
        designatedUid = getString(intent, IntentExtraKey.DESIGNATED_UID);
        isGuestBind = getBoolean(intent, IntentExtraKey.IS_GUEST_BIND);
    }

    public AuthCallbackIntent(
            AccountParams source,
            AuthenticationCallback callback,
            String designatedUid,
            boolean isGuestBind) {
        super(source);

        // Every construction calls register, so copies made through the protected constructor or
        // withCallback register the same callback again.
        this.callbackId = callback == null ? -1 :LoginManager.getInstance().authenticationCallbacks.register(callback);
        this.callback = callback;
        this.designatedUid = designatedUid;
        this.isGuestBind = isGuestBind;
    }

    /**
     * Lets subclasses carry an existing instance's source, callback, designated uid and guest-bind
     * flag into a new object.
     */
    protected AuthCallbackIntent(AuthCallbackIntent base) {
        this(base.getSource(), base.callback, base.designatedUid, base.isGuestBind);
    }

    /**
     * Returns a plain AuthCallbackIntent with the same source, designated uid and guest-bind flag;
     * a subclass's own fields are not carried over.
     */
    public AuthCallbackIntent withCallback(AuthenticationCallback callback) {
        return new AuthCallbackIntent(getSource(), callback, designatedUid, isGuestBind);
    }

    public AuthCallbackIntent withoutCallback() {
        return withCallback(null);
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        super.writeToBundle(ret);
        // When no callback is set, no callback id is written at all.
        if( callbackId != -1 ) {
            ret.putLong(IntentExtraKey.AUTH_CALLBACK_ID.ordinalString(), callbackId);
        }
        if( designatedUid != null ) {
            ret.putString(IntentExtraKey.DESIGNATED_UID.ordinalString(), designatedUid);
        }
        ret.putBoolean(IntentExtraKey.IS_GUEST_BIND.ordinalString(), isGuestBind);
    }

    public BaseLoginTask.LoginOption toAuthParams() {
        return new BaseLoginTask.LoginOption(designatedUid, isGuestBind);
    }

    public void dispatchResult(
            Activity activity,
            ActivityResultHandler result) {

        // resolveResult may return a different handler from the one passed in, so the returned one
        // is what finishes the activity.
        result = resolveResult(activity, result);
        result.finishWithResult(activity);
    }

    public void onAccountSelected(
            final Activity activity,
            final String uid) {

        // Looks the uid up among locally stored accounts for this app id. The device id is read
        // here so it can go into the success result.
        AccountStore accountStore = new AccountStore(activity, getAppId());
        Account account = accountStore.accounts().findAccount(uid);
        String deviceId = accountStore.getLoginStore().getDeviceInfo().deviceId;

        // An unknown uid, or a stored account with an empty uid, cannot be logged in, so a
        // ReloadIntent is sent instead.
        if( account == null || TextUtils.isEmpty(account.uid)) {
            dispatchResult(activity, new ReloadIntent());
            return;
        }

        // The account is marked as logged in and saved for the current channel before dispatch, so
        // the stored copy already shows it logged in when the result is handled.
        account.isLogged = true;
        accountStore.accounts().save(account, getChannel(), true);
        dispatchResult(activity, new LoginSuccessResult(deviceId, account));
    }

    /**
     * Returns the handler that should finish the activity and performs the callback side effects.
     * With a callback set, a success result takes one of two paths. If the uid has an available
     * channel session, it gets the security dialog first. Otherwise it goes straight to the
     * welcome-back view and onLoginSuccess. Any other result calls onDialogFinish when the SDK is
     * not logged in through the API, and notifyLoginFailed otherwise.
     */
    public ActivityResultHandler resolveResult(
            final Activity activity,
            ActivityResultHandler result) {

        // 校验account是否存在本地
        if( result instanceof LoginSuccessResult ) {
            LoginSuccessResult asLoginResult = (LoginSuccessResult) result;
            AccountStore accountStore = new AccountStore(activity, getAppId());
            Account account = accountStore.accounts().findAccount(asLoginResult.uid);
            if( account == null || TextUtils.isEmpty(account.uid) ) {
                // This replacement happens before the callback is consulted, so a success for a
                // missing account reaches the callback through the non-success branch below.
                result = new ReloadIntent();
            }
        }

        if( callback != null ) {
            if( result instanceof LoginSuccessResult ) {
                LoginSuccessResult asLoginResult = (LoginSuccessResult) result;

                AccountStore accountStore = new AccountStore(activity, getAppId());

                Session securityMsgSession = accountStore.getChannelSessions().get(asLoginResult.uid);
                if( securityMsgSession != null && securityMsgSession.isAvailable() ) {
                    securityMsgSession.consume();
                    // The consumed session is put back under the same uid, so the stored copy
                    // reflects the consume.
                    accountStore.getChannelSessions().put(asLoginResult.uid, securityMsgSession);
                    // A second success handler is built from the same result Intent with request
                    // code 1002. setNext chains it after the current result, and the dialog's
                    // buttons finish the activity with it.
                    LoginSuccessResult notifyDone = (LoginSuccessResult)ActivityResultHandler.fromRequestCode(
                            1002, asLoginResult.buildResultIntent());
                    showSecurityWarning(activity, notifyDone);
                    result.setNext(notifyDone);
                } else {
                    showLoginSuccess(activity, asLoginResult);
                }
            } else {
                // Non-success results with a callback either just close the dialog flow or, when
                // an API login is active, report a failed login.
                if( !SdkContext.getInstance().isApiLoggedIn() ) {
                    callback.onDialogFinish();
                } else {
                    SdkContext.getInstance().notifyLoginFailed(callback);
                }
            }
        }
        return result;
    }

    /**
     * Shows the welcome-back view with the result's nickname and avatar, then reports a User built
     * from the result. Requires a non-null callback, which is dereferenced without a check.
     */
    public void showLoginSuccess(final Activity activity, final LoginSuccessResult loginSuccessResult) {
        new WelcomeBackPresenter(
                activity,
                getAppId(),
                loginSuccessResult.clientUsername,
                loginSuccessResult.loginType,
                getChannel()
        ).showWelcomeBack(loginSuccessResult.nickname, loginSuccessResult.avatarUrl);
        callback.onLoginSuccess(
                new User(loginSuccessResult));
    }

    /**
     * Both buttons end the same way: the welcome-back view, onLoginSuccess, and finishing the
     * activity with the given result. OK first opens the message center and does this only when
     * that screen reports onDialogFinish.
     */
    private void showSecurityWarning(
            final Activity activity,
            final LoginSuccessResult loginSuccess) {
        final String message = PluginHelper.getString(activity, R.string.netease_mpay__security_message_warning);
        final String cancelMessage = PluginHelper.getString(activity, R.string.netease_mpay__try_next_time);

        String okMessage = PluginHelper.getString(activity, R.string.netease_mpay__security_message_reading);
        DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityLauncher.launch(
                        activity,
                        ActivityLauncher.ActivityType.UserMessageCenter2Activity,
                        new CallbackIntent(getSource(), new AuthenticationCallback() {
                            @Override
                            public void onLoginSuccess(User user) {

                            }

                            @Override
                            public void onLoginFailed(
                                    int errorCode,
                                    String message,
                                    LoginData data) {

                            }

                            @Override
                            public void onGuestBindSuccess(User user) {
                            }

                            @Override
                            public void onLogout(
                                    String type,
                                    boolean logoutByUser) {
                            }

                            @Override
                            public void onRealNameVerified() {

                            }

                            @Override
                            public void onDialogFinish() {
                                showLoginSuccess(activity, loginSuccess);
                                loginSuccess.finishWithResult(activity);
                            }

                            @Override
                            public void onCheckResult(
                                    boolean isAdult,
                                    boolean isRealNameRegistered) {

                            }

                            @Override
                            public void onAASLeftTime(
                                    boolean isOwnerFlag,
                                    long millisecond) {

                            }

                            @Override
                            public void onReachAASTimeout() {

                            }
                        }),
                        null,
                        null);
            }
        };

        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel skips the message center and completes the login at once.
                showLoginSuccess(activity, loginSuccess);
                loginSuccess.finishWithResult(activity);
            }
        };


        (new Alerters(activity)).createDialog(
                message,
                okMessage, onOKListener,
                cancelMessage, onCancelListener,
                false);
    }
}
