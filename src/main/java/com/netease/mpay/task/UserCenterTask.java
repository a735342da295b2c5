/*
 * Works on the mailbox history kept in MessageHistoryTask's shared map under appId and uid.
 * PREFETCH_HISTORY downloads the messages and stores them there. UPLOAD_STATE reads the stored
 * list, reports the messages marked read and returns the list. No spinner is requested, and
 * without an account the task fails.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.MessageOperation;
import com.netease.mpay.config.model.UserMessage;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.mailbox.MessagesRequest;
import com.netease.mpay.server.mailbox.UpdateMessagesStatusRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

import java.util.ArrayList;

/**
 * The user centre's side of the mailbox history of the account current under the key (the
 * messages MessageHistoryTask keeps for this session): PREFETCH_HISTORY fetches it ahead, so the
 * mailbox opens on it; UPLOAD_STATE tells the mailbox which of its messages were read.
 */
public class UserCenterTask extends Request2<ArrayList<UserMessage>> {
    public enum Mode {
        PREFETCH_HISTORY,
        UPLOAD_STATE
    }

    private final Mode mode;

    public UserCenterTask(Activity context, String appId, String key, Mode mode, ResultCallback2<ArrayList<UserMessage>> callback) {
        super(context, appId, key, callback);
        this.mode = mode;
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        if (account == null) {
            // The ServerError goes through Request2's error handling, so the callback gets an
            // error carrying the login-failed text.
            throw new ServerError(-1, PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        Device device = ctx.getDevice();
        String deviceId = device == null ? null : device.deviceId;
        // Example: appId "g1" and uid "42" give the key "g1/42". Both modes build the key the same
        // way, so an upload finds what a prefetch stored.
        String historyKey = appId + "/" + account.uid;
        if (mode == Mode.PREFETCH_HISTORY) {
            ArrayList<UserMessage> messages = new UrlBuilder<ArrayList<UserMessage>>(context, appId, key)
                    .send(new MessagesRequest(account.uid, deviceId, account.token));
            // The map is shared by tasks that run on pool threads, so each read and write takes
            // its lock.
            synchronized (MessageHistoryTask.history) {
                MessageHistoryTask.history.put(historyKey, messages);
            }
            return messages;
        }
        ArrayList<UserMessage> messages;
        synchronized (MessageHistoryTask.history) {
            messages = MessageHistoryTask.history.get(historyKey);
        }
        ArrayList<MessageOperation> read = new ArrayList<MessageOperation>();
        // messages is null when no prefetch stored a list, and the loop then adds nothing. Each
        // message with readStatus 1 becomes an operation of its id with status 1.
        for (int i = 0; messages != null && i < messages.size(); i++) {
            if (messages.get(i).readStatus == 1) {
                read.add(new MessageOperation(messages.get(i).id, 1));
            }
        }
        // Nothing read, nothing to tell.
        if (!read.isEmpty()) {
            new UrlBuilder<Object>(context, appId, key)
                    .send(new UpdateMessagesStatusRequest(account.uid, deviceId, account.token, null, read));
        }
        return messages == null ? new ArrayList<UserMessage>() : messages;
    }
}
