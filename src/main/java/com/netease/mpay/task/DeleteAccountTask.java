/*
 * Sends the bridge's token as a TiktokAuthRequest through BaseLoginTask and, on success, applies
 * the login state like any other login. Each failure passes through handleError, which records the
 * rule tip or the SMS ticket and number and then rethrows, so the shared failure path still runs.
 * notifyCallback wraps the caller's callback and reads those recorded fields to choose which
 * listener method receives the failure. The fields are written while the request runs and read
 * only when the result is delivered.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.TiktokAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;

import org.json.JSONObject;

/**
 * The cloud login of channel 26: the access token the cloud-play bridge fetched logs the player
 * in. Before it does, the server may want its service rule agreed (code 1371, its reason the tip)
 * or the player's mobile checked by SMS (code 1372, with the check's ticket and the number); those
 * answers go to the listener, not to its failure.
 */
public class DeleteAccountTask extends BaseLoginTask {
    /**
     * Server error code for a rule to agree; the error's message becomes the tip passed to
     * onConfirmRequired.
     */
    public static final int CODE_AGREE_RULE = 1371;
    /**
     * Server error code for an SMS check; the ticket and mobile are read from the error body.
     */
    public static final int CODE_SMS_CHECK = 1372;

    public interface Listener extends LoginCallback {
        void onConfirmRequired(String tip);

        void onVerifyRequired(String ticket, String mobile);
    }

    /**
     * Access token from the bridge; a null or empty one ends the task before any request is sent.
     */
    private final String token;
    private String ruleTip;
    private String ticket;
    private String mobile;

    /**
     * notifyCallback casts the callback it is given to Listener whenever a tip or ticket was
     * recorded, so the callback delivered there must be this listener.
     */
    public DeleteAccountTask(Activity context, String appId, String key, LoginOption option, String token, Listener listener) {
        super(context, appId, key, option, true, listener);
        this.token = token;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) throws ServerError {
        if (TextUtils.isEmpty(token)) {
            // TextUtils.isEmpty covers both null and the empty string; the error carries the
            // generic login-failed text.
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        return new TiktokAuthRequest(rc.userInfo.deviceId, token, context.getPackageName(), rc.session.getConfigStore().getExtInfo(context));
    }

    @Override
    protected LoginStateResponse handleError(RequestContext rc, ServerError error) throws ServerError {
        JSONObject body = error.getBody();
        // Only one case is recorded per error. For code 1372 without a body nothing is recorded,
        // so the error reaches the caller as a plain failure.
        if (error.getCode() == CODE_AGREE_RULE) {
            ruleTip = error.getErrorMessage();
        } else if (error.getCode() == CODE_SMS_CHECK && body != null) {
            // The null fallback leaves ticket null when the key is absent, and a null ticket makes
            // notifyCallback report an ordinary failure instead of a verify request.
            ticket = body.optString("ticket", null);
            mobile = body.optString("mobile", null);
        }
        // Rethrowing keeps the base class's failure handling; the recorded fields only change
        // which listener method is chosen later.
        throw error;
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginState) {
        applyResult(rc, loginState, new MobileBasePayload.BaseParams(loginState), true);
    }

    @Override
    protected void notifyCallback(TaskResult<LoginStateResponse> result, final LoginCallback callback) {
        super.notifyCallback(result, new LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode code, String message) {
                // The rule tip is checked first, and in both special cases the failure code and
                // message are dropped. Example: error 1371 with message M calls
                // onConfirmRequired(M) and never onFailure.
                if (ruleTip != null) {
                    ((Listener) callback).onConfirmRequired(ruleTip);
                } else if (ticket != null) {
                    ((Listener) callback).onVerifyRequired(ticket, mobile);
                } else {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(String deviceId, LoginStateResponse login) {
                // Success is passed through unchanged.
                callback.onSuccess(deviceId, login);
            }
        });
    }
}
