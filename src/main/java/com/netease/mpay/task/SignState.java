/*
 * Sends the signed-channels request and then the sign-methods request, and hands both to the
 * callback in one SignInfo. If either request fails, the whole task fails with that error.
 * SignInfo's two helpers edit the loaded channel list in place, with no request.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractInfoRequest;
import com.netease.mpay.server.request.ContractSignMethodsRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

import java.util.Iterator;

/**
 * Loads what the sign (password-free pay) pages show for the logged-in user: the channels already
 * signed (the first is the preferred one) and the sign methods offered.
 */
public class SignState extends Request2<SignState.SignInfo> {

    public static class SignInfo {
        public ChannelListResponse channels;
        public SignMethods methods;

        /**
         * The channel of this sign type becomes the preferred one (listed first).
         */
        public void setPriority(int signType) {
            // There is nothing to reorder before channels have loaded. An unknown sign type also
            // leaves the list and its recommended flags as they are.
            if (channels == null) {
                return;
            }
            ChannelListResponse.ChannelItem preferred = channels.findById(signType);
            if (preferred == null) {
                return;
            }
            // Example: [A, B, C] with C preferred becomes [C, A, B], and only C ends with
            // recommended true.
            channels.channels.remove(preferred);
            channels.channels.add(0, preferred);
            for (ChannelListResponse.ChannelItem item : channels.channels) {
                item.recommended = item == preferred;
            }
        }

        /**
         * The channel of this sign type is no longer signed.
         */
        public void markUnsigned(int signType) {
            if (channels == null) {
                return;
            }
            // The iterator's remove allows deleting while walking, and every item with that
            // channel id goes, not just the first.
            for (Iterator<ChannelListResponse.ChannelItem> it = channels.channels.iterator(); it.hasNext(); ) {
                if (it.next().channelId == signType) {
                    it.remove();
                }
            }
        }
    }

    public SignState(Activity context, String appId, String key, ResultCallback2<SignInfo> callback) {
        super(context, appId, key, callback);
        showProgress();
    }

    @Override
    protected SignInfo runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        String deviceId = ctx.getDevice().deviceId;
        SignInfo info = new SignInfo();
        // The two requests run one after the other, and a ServerError from the second drops the
        // channels already loaded.
        info.channels = new UrlBuilder<ChannelListResponse>(context, appId, key)
                .request(new ContractInfoRequest(deviceId, account.uid, account.token));
        info.methods = new UrlBuilder<SignMethods>(context, appId, key)
                .request(new ContractSignMethodsRequest(deviceId, account.token));
        return info;
    }
}
