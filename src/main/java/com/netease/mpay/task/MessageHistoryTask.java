/*
 * Both fetch types share the static history map, keyed by app id and uid, so a remote fetch fills
 * what a later local fetch reads within the same process. A missing account fails either type
 * before any lookup. The remote type shows a spinner unless preferLocal is called.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.UserMessage;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.mailbox.MessagesRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The mailbox of the account current under the key: FETCH_HISTORY_LOCAL gives the messages
 * fetched before in this session (an error when there are none), FETCH_HISTORY_REMOTE fetches
 * them from the mailbox server and keeps them for the local read.
 */
public class MessageHistoryTask extends Request2<ArrayList<UserMessage>> {
    public enum FetchType {
        FETCH_HISTORY_LOCAL,
        FETCH_HISTORY_REMOTE
    }

    /**
     * Shared by every instance and guarded by synchronizing on the map itself. Each remote fetch
     * replaces its entry, and nothing here removes entries.
     */
    static final HashMap<String, ArrayList<UserMessage>> history = new HashMap<>();

    private final FetchType type;

    public MessageHistoryTask(Activity context, String appId, String key, FetchType type, ResultCallback2<ArrayList<UserMessage>> callback) {
        super(context, appId, key, callback);
        this.type = type;
        if (type == FetchType.FETCH_HISTORY_REMOTE) {
            // Only the remote type turns the spinner on in the constructor.
            showProgress();
        }
    }

    /**
     * The local read shows no spinner.
     */
    public MessageHistoryTask preferLocal() {
        setNoProgress();
        return this;
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        if (account == null) {
            throw new ServerError(-1, PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        // Example: app id "g1" and uid "u7" give the key "g1/u7", so the same uid under another
        // game has its own entry.
        String historyKey = appId + "/" + account.uid;
        if (type == FetchType.FETCH_HISTORY_LOCAL) {
            synchronized (history) {
                if (history.containsKey(historyKey)) {
                    return history.get(historyKey);
                }
            }
            // A missing entry fails with code -1 and no message; an entry holding an empty list is
            // still returned.
            throw new ServerError(-1, null);
        }
        Device device = ctx.getDevice();
        ArrayList<UserMessage> messages = new UrlBuilder<ArrayList<UserMessage>>(context, appId, key)
                .send(new MessagesRequest(account.uid, device == null ? null : device.deviceId, account.token));
        // The received list itself is stored, so a remote fetch and later local fetches hand out
        // the same list object.
        synchronized (history) {
            history.put(historyKey, messages);
        }
        return messages;
    }
}
