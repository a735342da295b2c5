/*
 * Checks a stored Account session by sending a CreateTicketRequest with the device id, the
 * session's uid and token and the fixed value "2", returning a MessageResponse. A session that is
 * null or lacks a uid or token fails before any network call with a ReservedCodeException carrying
 * a login-expired string resource. The constructor calls prepare, and start and restart return the
 * task so calls can be chained.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.CreateTicketRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class SessionCheckTask extends Request2 {

    private final Account session;

    public SessionCheckTask(Activity context, String appId, String key, Account session, ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);

        this.session = session;
        super.prepare();
    }

    @Override
    public SessionCheckTask start() {
        super.start();
        return this;
    }

    @Override
    public SessionCheckTask restart() {
        super.restart();
        return this;
    }

    protected final MessageResponse checkSession(TaskContext iContext) throws ServerError {

        // The message is read from resources on every run, even when the session turns out to be
        // valid.
        String expireMessage = PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again);
        if (session == null
                || TextUtils.isEmpty(session.uid)
                || TextUtils.isEmpty(session.token)) {
            throw new ServerError.ReservedCodeException(expireMessage);
        }

        UrlBuilder builder = new UrlBuilder(context, appId, key);
        // No app id goes into the request itself, only into the UrlBuilder.
        return (MessageResponse) builder.request(new CreateTicketRequest(iContext.getDevice().deviceId, session.uid, session.token,"2"));

    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return checkSession(iContext);
    }
}
