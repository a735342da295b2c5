/*
 * Runs up to three requests in one background pass: the signed channels, the sign methods, then
 * the order init for the sign token. Results land in fields, so when a later request fails, the
 * ones that succeeded still reach onError and can be handed to a new task. The abstract callbacks
 * take the place of a ResultCallback2, which is why the constructor passes none.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractInfoRequest;
import com.netease.mpay.server.request.ContractSignMethodsRequest;
import com.netease.mpay.server.request.OrderInitRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.widget.UiUtils;

/**
 * Loads the order of a sign token with the user's signed channels and the sign methods offered.
 * Channels or methods handed in (from a failed attempt) are not fetched again. The first signed
 * channel goes to onChannelItem; with none signed, the methods go to onMethods.
 */
public abstract class SignOrderLoadTask extends Request2<OrderInit> {
    private final String signToken;
    private final boolean landscape;
    private ChannelListResponse channels;
    private SignMethods methods;

    public SignOrderLoadTask(Activity context, String appId, String key, String signToken,
                             ChannelListResponse channels, SignMethods methods) {
        super(context, appId, key, null);
        this.signToken = signToken;
        this.channels = channels;
        this.methods = methods;
        // Orientation is read once, at construction, and sent as the order request's landscape
        // flag.
        this.landscape = UiUtils.isLandscape(context);
        showProgress();
    }

    public abstract void onChannelItem(ChannelListResponse.ChannelItem channel, OrderInit order);

    public abstract void onMethods(SignMethods signMethods, OrderInit order);

    public abstract void onError(ChannelListResponse channels, SignMethods methods, ResultCallback2.ErrorCode code, String message);

    @Override
    protected OrderInit runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        String deviceId = ctx.getDevice().deviceId;
        // Fetched only when not handed in, and stored in the field so onError still has it.
        // Example: a first try that got channels and methods but failed on the order passes both
        // to onError, and a task built with them goes straight to OrderInitRequest.
        if (channels == null) {
            channels = new UrlBuilder<ChannelListResponse>(context, appId, key)
                    .request(new ContractInfoRequest(deviceId, account.uid, account.token));
        }
        if (methods == null) {
            methods = new UrlBuilder<SignMethods>(context, appId, key)
                    .request(new ContractSignMethodsRequest(deviceId, account.token));
        }
        // Runs last, so a failure here leaves channels and methods already filled.
        return new UrlBuilder<OrderInit>(context, appId, key)
                .request(new OrderInitRequest(appId, signToken, account.uid, account.token, landscape));
    }

    @Override
    protected void onLoginResult(TaskResult<OrderInit> result, ResultCallback2<OrderInit> callback) {
        final SignOrderLoadTask task = this;
        // Request2.onLoginResult returns at once on a null callback, so a fresh callback is passed
        // to route the result to the abstract methods.
        super.onLoginResult(result, new ResultCallback2<OrderInit>() {
            @Override
            public void onSuccess(OrderInit order) {
                // Example: channels [A, B] give onChannelItem(A, order), and an empty or null list
                // gives onMethods with the loaded methods.
                if (channels.channels != null && channels.channels.size() > 0) {
                    task.onChannelItem(channels.channels.get(0), order);
                } else {
                    task.onMethods(methods, order);
                }
            }

            @Override
            public void onError(ErrorCode code, String message) {
                task.onError(channels, methods, code, message);
            }
        });
    }
}
