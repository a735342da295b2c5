/*
 * Sends one account action chosen by the type of an ActionTarget and routes the outcome to an
 * ActionCallback. A RetryTarget sends a RetryRequest, a PairTarget sends a PairRequest, and a
 * TokenTarget looks up a stored account and sends a MobileSmsRequest. Each request also carries
 * the device id and the session udid. In onLoginResult, a failure can be passed back to the target
 * instead of the callback: login-error codes go to a TokenTarget's onToken and code 1330 goes to a
 * RetryTarget's onRetry. Any other failure goes to onFailure, and when async is false the caller
 * must start the task.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.MobileSmsRequest;
import com.netease.mpay.server.request.PairRequest;
import com.netease.mpay.server.request.RetryRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;

public class SecureActionTask extends Request2<Void> {

    /**
     * Base type for the targets. A plain ActionTarget matches no branch in executeAction, so it
     * fails with UnknownServerException.
     */
    public static class ActionTarget {
    }

    /**
     * Its retryToken is sent in a RetryRequest, and onRetry receives the failure message when the
     * result code is 1330.
     */
    public abstract static class RetryTarget extends ActionTarget {
        String retryToken;

        public RetryTarget(String retryToken) {
            this.retryToken = retryToken;
        }

        public abstract void onRetry(String retryToken);
    }

    /**
     * first and second are sent as they are in a PairRequest.
     */
    public static class PairTarget extends ActionTarget {
        String first;
        String second;

        public PairTarget(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * tokenValue is the key used to find a stored account, and onToken receives the failure
     * message when the code is a login error.
     */
    public abstract static class TokenTarget extends ActionTarget {
        String tokenValue;

        public TokenTarget(String tokenValue) {
            this.tokenValue = tokenValue;
        }

        public abstract void onToken(String tokenValue);
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailure(String name, ServerError.ServerResultInfo serverResultInfo);
    }

    private ActionTarget target;
    private ActionCallback callback;

    /**
     * Passes a null ResultCallback2 to Request2 and reports only through its own ActionCallback.
     * When async is false, the caller must call start().
     */
    public SecureActionTask(Activity context, String appId, String key, ActionTarget target, boolean async, ActionCallback callback) {
        super(context, appId, key, null);
        this.target = target;
        this.callback = callback;
        if (async) {
            super.start();
        }
    }

    @Override
    protected void onLoginResult(TaskResult r, ResultCallback2 callback) {
        // Request2's handling runs first, and the ActionCallback steps below are skipped entirely
        // when no callback was given.
        super.onLoginResult(r, callback);
        if (this.callback == null) {
            return;
        }

        if (r.success) {
            this.callback.onSuccess();
        } else {
            // Order matters: login errors are offered to a TokenTarget first, then code 1330 to a
            // RetryTarget. Each returns before onFailure, so the callback is not told in those
            // cases.
            if (LoginMethodCodes.isLoginError(r.code)) {
                if (target instanceof TokenTarget) {
                    TokenTarget tokenTarget = (TokenTarget) target;
                    tokenTarget.onToken(r.message);
                    return;
                }
            }
            if (1330 == r.code) {
                if (target instanceof RetryTarget) {
                    RetryTarget retryTarget = (RetryTarget) target;
                    retryTarget.onRetry(r.message);
                    return;
                }
            }
            ServerError.ServerResultInfo serverResultInfo = null;
            try {
                // If r.error is not a ServerResultInfo, the cast failure is swallowed and
                // onFailure gets null for the details.
                serverResultInfo = (ServerError.ServerResultInfo) r.error;
            } catch (ClassCastException ignored) {
            } catch (NullPointerException ignored) {
            }
            this.callback.onFailure(r.message, serverResultInfo);
        }
    }

    protected Void executeAction(TaskContext aHelper) throws ServerError {

        UrlBuilder<Void> urlBuilder = new UrlBuilder<Void>(context, appId, key);

        BaseRequest<Void> request = null;
        if (target instanceof RetryTarget) {
            RetryTarget retryTarget = (RetryTarget) target;
            request = new RetryRequest(aHelper.getDevice().deviceId, retryTarget.retryToken, aHelper.session.getUdid(context));
        } else if (target instanceof PairTarget) {
            PairTarget pairTarget = (PairTarget) target;
            request = new PairRequest(aHelper.getDevice().deviceId, pairTarget.first, pairTarget.second, aHelper.session.getUdid(context));
        } else if (target instanceof TokenTarget) {
            TokenTarget tokenTarget = (TokenTarget) target;
            Account account = aHelper.session.accounts().find(tokenTarget.tokenValue);

            // If no stored account matches, or the match has an empty token, a
            // ReservedCodeException with the localized re-login message is thrown and no request
            // is sent.
            if (account == null || TextUtils.isEmpty(account.token)) {
                throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again));
            }
            request = new MobileSmsRequest(aHelper.getDevice().deviceId, account.uid, account.token, aHelper.session.getUdid(context));
        } else {
            throw new ServerError.UnknownServerException();
        }
        // The fetched value is not kept; this method always returns null when it returns at all,
        // and failures surface only as a thrown ServerError.
        urlBuilder.fetch(request);

        return null;
    }

    @Override
    protected Void runInBackground(TaskContext aHelper) throws ServerError {
        return executeAction(aHelper);
    }

}
