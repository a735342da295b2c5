/*
 * Runs the account-binding check from BindAccountTask2 with progress shown and turns its
 * ProfileResponse outcome into dialogs or navigation. A bound profile calls the listener's
 * onRetry, and an unbound one opens the set-password screen. A logout error offers to log in again
 * through onLogout. Any other error shows a dialog whose retry button starts a new task with the
 * same arguments.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.LoginManager;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TokenLoginIntent;
import com.netease.mpay.server.response.ProfileResponse;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.widget.Alerters;

public class RetryLoginTask extends BindAccountTask2 {

    public interface RetryListener {
        void onRetry();
        void onLogout();
    }

    public RetryLoginTask(Activity activity, MpayConfig config, String userName, String mobile, RetryListener listener, Account account, Integer loginType) {
        // All constructor arguments go into the handler, so a retry can rebuild an identical task.
        super(activity, userName, mobile, account, new RetryResultHandler(activity, config, userName, mobile, listener, account, loginType));
        super.showProgress();
    }

    /**
     * Holds everything needed to build another RetryLoginTask. The Alerters instance is created
     * once and reused for every dialog this handler shows.
     */
    private static class RetryResultHandler implements ResultCallback2<ProfileResponse> {
        Alerters dialog;
        RetryListener listener;
        Activity activity;
        MpayConfig config;
        String userName;
        String mobile;
        Account account;
        Integer loginType;

        public RetryResultHandler(Activity activity, MpayConfig config, String userName, String mobile, RetryListener listener, Account account, Integer loginType) {
            this.activity = activity;
            this.userName = userName;
            this.config = config;
            this.mobile = mobile;
            this.listener = listener;
            this.account = account;
            this.loginType = loginType;
            this.dialog = new Alerters(activity);
        }

        @Override
        public void onError(final ErrorCode code, String message) {
            // ERR_LOGOUT shows a single-button alert with the server message, and pressing it
            // calls listener.onLogout.
            if (ErrorCode.ERR_LOGOUT == code) {
                dialog.showAlert(message, PluginHelper.getString(activity, R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLogout();
                    }
                });
            } else {
                // Other errors show a title from the game-title template and userName, with retry
                // and retry-later buttons.
                dialog.createDialog(PhoneUtils.getGameTitle(activity, userName, R.string.netease_mpay__login_mobile_get_security_state_failed_template),
                        PluginHelper.getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each retry builds a new task and handler, so a later failure
                                // shows a fresh dialog.
                                new RetryLoginTask(activity, config, userName, mobile, listener, account, loginType).execute();
                            }
                        },
                        PluginHelper.getString(activity, R.string.netease_mpay__retry_later),
                        new DialogInterface.OnClickListener() {
                            // Retry-later has an empty handler, so it only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        false);
            }
        }

        @Override
        public void onSuccess(ProfileResponse info) {
            // A bound profile only notifies the listener; the other branch reads account.name, so
            // account must be non-null there.
            if (info.isBound()) {
                listener.onRetry();
            } else {
                // The intent carries the account's name, channel and mobile with the PREPAY
                // source, and loginType is passed through unchanged.
                LoginManager.getInstance().startSetPassActivity(activity, new TokenLoginIntent(new AuthCallbackIntent(
                                new BaseIntentParams.AccountParams(userName, mobile, config),
                                null, account.name, false),
                        account.name, account.channelName, account.mobile, true, SmsPreferIntent.MobileLoginFrom.PREPAY), null, loginType);
            }
        }
    }
}
