/*
 * The task is set up through chained setters and pickValue (prepare and buildRequest are aliases
 * of it), then run with start(callback), which keeps the callback for onLoginResult.
 * runInBackground chooses the address in a fixed order: the given url for link types, then an
 * outgoing url that has a scheme, then a ready login url, and otherwise a built mpay web address.
 * Only the built case can reach the server, for a ticket.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.CreateTicketRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Gives a web screen the address of its page: a link as given, or the mpay page of the login
 * type, signed in with a ticket of the current account when there is one.
 */
public class LoginRequestTask extends Request2<String> {

    /**
     * What the web screen shows; the ordinal travels in the intent.
     */
    public enum LoginType {
        /**
         * fromOrdinal returns this for any out-of-range ordinal. Because ordinals travel in
         * intents, reordering the constants changes what a sent ordinal means.
         */
        ILLEAGAL,
        WEB_LOGIN,
        URS_OAUTH_LOGIN,
        GUEST_BIND_URS_OAUTH,
        REGIST_URS,
        GUEST_BIND_URS,
        WEIBO_LOGIN,
        GUEST_BIND_WEIBO,
        SET_REALNAME,
        SET_RELATED_MOBILE,
        ECARD_PAY,
        MOBILE_SERVICE_RULE,
        GLOBAL_PRIVACY_RULE,
        ONLINE_ACCOUNT_INDEX,
        ONLINE_MODULE,
        LINK_URL,
        OUT_LINK,
        OUTGOING;

        /**
         * Example with 18 constants: fromOrdinal(2) gives URS_OAUTH_LOGIN, while fromOrdinal(-1)
         * or fromOrdinal(18) gives ILLEAGAL.
         */
        public static LoginType fromOrdinal(int ordinal) {
            LoginType[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ILLEAGAL;
        }
    }

    private final LoginType type;
    private final String channel;
    /**
     * Set by start(callback) rather than the constructor; onLoginResult delivers to this field
     * instead of the callback it receives.
     */
    private ResultCallback2<String> callback;
    private String url;
    private String outgoingUrl;
    private String module;
    private String refer;
    private String loginUrl;
    private String uid;
    private boolean guestBind;

    public LoginRequestTask(Activity activity, String appId, String channel, LoginType type) {
        // The key goes up as null, and the ticket request below passes channel where other tasks
        // pass the key.
        super(activity, appId, null, null);
        this.channel = channel;
        this.type = type;
    }

    public LoginType getType() {
        return type;
    }

    public LoginRequestTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public LoginRequestTask setOutgoingUrl(String outgoingUrl) {
        this.outgoingUrl = outgoingUrl;
        return this;
    }

    public LoginRequestTask setModule(String module) {
        this.module = module;
        return this;
    }

    public LoginRequestTask setRefer(String refer) {
        this.refer = refer;
        return this;
    }

    /**
     * The page's login address, the user it is for and whether a guest binds.
     */
    public LoginRequestTask pickValue(String loginUrl, String uid, boolean guestBind) {
        this.loginUrl = loginUrl;
        this.uid = uid;
        this.guestBind = guestBind;
        return this;
    }

    public LoginRequestTask prepare(String loginUrl, String uid, boolean guestBind) {
        return pickValue(loginUrl, uid, guestBind);
    }

    public LoginRequestTask buildRequest(String loginUrl, String uid, boolean guestBind) {
        return pickValue(loginUrl, uid, guestBind);
    }

    /**
     * Sends the request; the page address or the error comes back to callback.
     */
    public LoginRequestTask start(ResultCallback2<String> callback) {
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        // Link types return url as it is, even when it is null, with no network call.
        if (type == LoginType.LINK_URL || type == LoginType.OUT_LINK) {
            return url;
        }
        if (type == LoginType.OUTGOING && !TextUtils.isEmpty(outgoingUrl) && outgoingUrl.contains("://")) {
            return outgoingUrl;
        }
        // For every other type, a login url set through pickValue is used instead of building one.
        if (!TextUtils.isEmpty(loginUrl)) {
            return loginUrl;
        }
        // The path is "web/" plus the lower-cased type name, so SET_REALNAME gives
        // web/set_realname, and game_id is always present.
        Uri.Builder builder = Uri.parse(ServerUrls.getServerUrl()).buildUpon()
                .appendEncodedPath("web/" + type.name().toLowerCase())
                .appendQueryParameter("game_id", appId);
        appendIfSet(builder, "channel", channel);
        appendIfSet(builder, "refer", refer);
        appendIfSet(builder, "module", module);
        appendIfSet(builder, "outgoing", outgoingUrl);
        appendIfSet(builder, "url", url);
        if (guestBind) {
            builder.appendQueryParameter("guest_bind", "1");
        }
        Account account = ctx.getAccount();
        // The current account is replaced by the stored account of uid only when uid is set and
        // differs. findAccount may give null, which leads to the else branch.
        if (!TextUtils.isEmpty(uid) && (account == null || !uid.equals(account.uid))) {
            account = ctx.session.accounts().findAccount(uid);
        }
        // With a token, a ticket is fetched and user_id is the account's uid, and a failed ticket
        // request throws out of the task. Without a token, user_id falls back to the given uid, if
        // any.
        if (account != null && !TextUtils.isEmpty(account.token)) {
            MessageResponse ticket = new UrlBuilder<MessageResponse>(context, appId, channel)
                    .send(new CreateTicketRequest(ctx.getDevice().deviceId, account.uid, account.token));
            builder.appendQueryParameter("user_id", account.uid);
            // The ticket is added only when the response message is non-empty.
            appendIfSet(builder, "ticket", ticket.message);
        } else {
            appendIfSet(builder, "user_id", uid);
        }
        return builder.build().toString();
    }

    /**
     * Skips null and empty values, so the address carries no blank parameters.
     */
    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }

    @Override
    protected void onLoginResult(com.netease.mpay.task.base.result.TaskResult<String> result, ResultCallback2<String> ignored) {
        // The callback passed in is ignored in favour of the one stored by start.
        super.onLoginResult(result, callback);
    }
}
