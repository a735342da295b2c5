/*
 * Pays an order through one chosen channel after signing. onCreate loads the device id and the
 * account found by the channel name from AccountStore. It shows a SIGN_PAY_FAILURE dialog when
 * login data, the channel or the needed WeChat/QQ app is missing. Otherwise it routes epay through
 * ProfileFetchTask, ecard with enough balance through CheckAccountTask, and other types to a
 * channel activity with request code 4. Each path ends in onPayResult, either directly or through
 * a launched activity whose PayResult reaches onActivityResult. Every dialog is shown on a fresh
 * SignFlow session built from the order id alone.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.ErrorResponse;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.CheckAccountTask;
import com.netease.mpay.task.ProfileFetchTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.SignResultView;

public class SignPayChannelFlow extends SignPayPage<PayOrderIntent> {

    public SignPayChannelFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayOrderIntent createArgs(Intent intent) {
        return new PayOrderIntent(intent);
    }

    // 1 shows success, 2, 4 and 5 show failure, anything else reopens the sign dialog
    private void onPayResult(int payResultState) {
        switch (payResultState) {
            case 1:
                newResultLauncher().showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_SUCCESS));
                break;
            case 2:
            case 4:
            case 5:
                newResultLauncher().showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE));
                break;
            // Also catches 0, which payWithEcard passes for a locked account, so a locked account
            // goes back to the sign dialog instead of getting a result dialog.
            default:
                newResultLauncher().showSignDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultIntent) {
        super.onActivityResult(requestCode, resultCode, data, resultIntent);
        // Any result that is not a PayResult, null included since instanceof is false for null,
        // reopens the sign dialog rather than showing a failure.
        if (resultIntent instanceof PayResult) {
            PayResult payResult = (PayResult) resultIntent;
            onPayResult(payResult.payStatus);
        } else {
            newResultLauncher().showSignDialog();
        }
    }

    /**
     * Passes a null sign method, so the session carries only the order id. A new session is
     * created each time a dialog is shown.
     */
    private SignFlow newResultLauncher() {
        return createSession(null, params.orderId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there is no stored device info, deviceId stays null, and the check below treats that
        // as an expired login.
        AccountStore store = new AccountStore(activity, params.getGameId());
        String deviceId = null;
        Device device = store.getLoginStore().getDeviceInfo();
        if (device != null) {
            deviceId = device.deviceId;
        }
        Account targetAccount = store.accounts().findByName(params.getChannel());

        // A missing device id, account, token or uid all count as an expired login. This check
        // runs before the channel check, so the login message wins when both fail.
        if (TextUtils.isEmpty(deviceId) || targetAccount == null || TextUtils.isEmpty(targetAccount.token) || TextUtils.isEmpty(targetAccount.uid)) {
            newResultLauncher().showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE).setMessage(PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again)));
            return;
        } else if (params.channel == null || !params.channel.enabled) {
            newResultLauncher().showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE).setMessage(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server)));
            return;
        }
        String errMessage = null;
        // Only weixinpay and tenpay need an installed app. Other types leave errMessage null and
        // go on.
        if ("weixinpay".equals(params.channel.channelType) && !AppInstallUtil.isWeChatInstalled(activity)) {
            errMessage = PluginHelper.getString(activity, R.string.netease_mpay__sign_pay_weixin_not_install);
        } else if ("tenpay".equals(params.channel.channelType) && !AppInstallUtil.isQqFamilyInstalled(activity)) {
            errMessage = PluginHelper.getString(activity, R.string.netease_mpay__sign_pay_qq_not_install);
        }
        if (!TextUtils.isEmpty(errMessage)) {
            newResultLauncher().showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE).setMessage(errMessage));
            return;
        }
        // One source, holding the uid, order id and channel, is shared by whichever payment path
        // below runs.
        ChannelPaymentSource source = new ChannelPaymentSource(params.getSource(), targetAccount.uid, params.orderId, params.channel, false);
        if (params.channel.channelType.equals("epay")) {
            payWithEpay(targetAccount.token, source);
        } else if (params.channel.channelType.equals("ecard") && !params.channel.isBalanceInsufficient()) {
            payWithEcard(targetAccount.token, source);
        } else {
            // This local variable hides the activity field, which is why the launch below uses
            // this.activity.
            ActivityLauncher.ActivityType activity = PayChannelUtils.getActivityForChannel(params.channel.channelType, false);
            // An unmapped channel type is only logged. No dialog is shown and nothing is launched.
            if (activity == null) {
                Logger2.log("Unknown channel: " + params.channel.channelType);
            } else {
                ActivityLauncher.launch(this.activity, activity, source, null, 4);
            }
        }
    }

    /**
     * Receives the account token as ticket. A status response maps to onPayResult codes (locked 0,
     * ok 1, anything else 2), an empty response defers to the ecard activity and any error counts
     * as failure.
     */
    private void payWithEcard(String ticket, final ChannelPaymentSource source) {
        new CheckAccountTask(this.activity, params.getGameId(), params.getChannel(), ticket, source.orderId,
                new CheckAccountTask.Callback2() {
                    @Override
                    public void onSuccess(StatusResponse statusResponse) {
                        if (statusResponse.isLocked()) {
                            onPayResult(0);
                        } else if (statusResponse.isOk()) {
                            onPayResult(1);
                        } else {
                            onPayResult(2);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // Uses the same request code 4 as the other channel activities, so its
                        // PayResult comes back through onActivityResult.
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.EcardActivity,
                                source, null, 4);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String message) {
                        onPayResult(2);
                    }
                }
        ).execute();
    }

    /**
     * Fetches the epay profile with the account token. A fetch error maps to failure code 2, just
     * like an EpayHandler failure.
     */
    protected void payWithEpay(String ticket, final ChannelPaymentSource source) {
        new ProfileFetchTask(activity, params.getGameId(), params.getChannel(), ticket, source.orderId,
                new ResultCallback2<ErrorResponse>() {
                    @Override
                    public void onSuccess(ErrorResponse response) {
                        // An empty profile response pays directly through EpayHandler. Otherwise
                        // the epay page opens with the response message.
                        if (response.isEmpty()) {
                            new EpayHandler(activity, new EpayHandler.Callback() {
                                @Override
                                public void onFail() {
                                    onPayResult(2);
                                }

                                @Override
                                public void onSuccess() {
                                    onPayResult(1);
                                }
                            }).pay(response);
                        } else {
                            // The response message rides along on a copy of the source made by
                            // withExtra.
                            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.EpayActivity, source.withExtra(response.message), null, 4);
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String message) {
                        onPayResult(2);
                    }
                }
        ).execute();
    }

}
