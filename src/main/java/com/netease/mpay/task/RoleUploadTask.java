/*
 * Validates a game role map and uploads it for an account once, skipping the network when the role
 * store already records the same role for that user. dispatchResult hands success or failure to
 * RoleUploadListener together with a message. runInBackground updates that message as it goes,
 * starting from the warning string set in the constructor. The session is set up and caching is
 * disabled at construction.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.RoleValidator;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.UploadRoleInfoRequest;
import com.netease.mpay.server.response.ParamsResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.task.base.ResultHolder;

import java.util.HashMap;
import java.util.Map;

public class RoleUploadTask extends Request2<ParamsResponse> {

    public interface RoleUploadListener {
        void onSuccess(ParamsResponse keyValue, String message);

        void onFailure(ErrorCode errorCode, String errorMessage, String message);
    }

    private Account account;
    private HashMap<String, String> roleInfo;
    private RoleUploadListener listener;
    private String message;

    public RoleUploadTask(Activity context, String appId, String key, Account account, Map<String, String> roleInfo, RoleUploadListener listener) {
        super(context, appId, key, null);
        // The caller's map is copied shallowly, so later changes by the caller do not alter what
        // is uploaded; null stays null and fails in runInBackground.
        this.roleInfo = (roleInfo != null ? new HashMap<>(roleInfo) : null);
        this.listener = listener;
        this.account = account;
        this.message = PluginHelper.getString(context, R.string.netease_mpay__warnning);

        super.setupSession();
        super.disableCache();
    }

    @Override
    protected ParamsResponse runInBackground(TaskContext scope) throws ServerError {
        if (roleInfo == null) {
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__role_info_empty));
        }
        // Checks run in order: a missing map, then an empty role_id, each failing as
        // UnknownServerException with its own message, then RoleValidator on role_id and host_id.
        String roleId = roleInfo.get("role_id");

        if (TextUtils.isEmpty(roleId)) {
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__role_id_empty));
        } else {
            RoleValidator.validate(roleInfo.get("role_id"), roleInfo.get("host_id"));
        }

        // With role upload turned off, the task succeeds with a null response and the default
        // warning message.
        if (!scope.session.getSettings().getConfig().roleUploadEnabled) {
            return null;
        }

        // The match is by user id and the full role map; a hit reports the role as a
        // ParamsResponse with the already-uploaded message and sends no request.
        if (scope.session.getRoleStore().isUploaded(account.userId, roleInfo)) {
            // Already has been uploaded
            message = PluginHelper.getString(context, R.string.netease_mpay__role_upload) + account.accountName;
            return new ParamsResponse(roleInfo);
        }

        ParamsResponse response;
        try {
            UrlBuilder<ParamsResponse> urlBuilder = new UrlBuilder<ParamsResponse>(context, appId, key);
            response = urlBuilder.request(new UploadRoleInfoRequest(
                    account.userId, scope.getDevice().deviceId, scope.getDevice().uuid, account.token, roleInfo));
            // The role is marked only after the request returns, so a failed upload is tried again
            // next time.
            scope.session.getRoleStore().markUploaded(account.userId, roleInfo);
            message = PluginHelper.getString(context, R.string.netease_mpay__role_uploaded) + account.accountName;
        } catch (ServerError se) {
            // Any server error is rethrown with code -1 and the original message, discarding the
            // server's own code.
            throw new ServerError(-1, se.getErrorMessage());
        }
        return response;
    }

    @Override
    protected void dispatchResult(ResultHolder.Result<ParamsResponse> paramsResponseResult, final ResultCallback2<ParamsResponse> resultCallback) {
        // The listener receives the message field as it stood when the background work finished.
        super.dispatchResult(paramsResponseResult, new ResultCallback2<ParamsResponse>() {
            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailure(errorCode, errorMessage, message);
                }
            }

            @Override
            public void onSuccess(ParamsResponse response) {
                if (listener != null) {
                    listener.onSuccess(response, message);
                }
            }
        });
    }
}
