/*
 * Builds URLs for mailbox endpoints. The host comes from the stored common config and is turned
 * into a base URL. The subclass path is then appended under "/api/mailbox", and subclasses supply
 * only the path and their own parameters.
 */
package com.netease.mpay.server.mailbox;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.BaseRequest;

public abstract class MailboxRequest<T> extends BaseRequest<T> {

    protected MailboxRequest(int method, String path) {
        super(method, path);
    }

    @Override
    public String getUrl(Activity context, String checkSum) {
        String host = new CommonConfigStore(context).getCommonConfig().host;
        // When no host is configured, the empty or null host is returned as it is instead of a
        // URL, so callers must handle that value.
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        StringBuilder sb = new StringBuilder(UrlBuilder.toBaseUrl(host));
        sb.append("/api/mailbox");
        if (!TextUtils.isEmpty(path)) {
            // A separator is added only when a non-empty path lacks one, so "inbox" and "/inbox"
            // both give ".../api/mailbox/inbox".
            if (!path.startsWith("/")) {
                sb.append("/");
            }
        }
        sb.append(path);
        return sb.toString();
    }
}
