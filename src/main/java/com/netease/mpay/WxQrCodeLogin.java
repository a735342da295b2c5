/*
 * Runs a WeChat QR-code login: after the activity is created it reads the WeChat app id, asks the
 * server for a signature, starts the WeChat OpenSDK other-device OAuth, shows the returned QR
 * image and finally trades the auth code for a login state on the server. The callbacks chain in
 * that order, with requestSignInfo as the restart point for every retry. Failures either open a
 * retry dialog or end the login with a CancelResult. The qrCodeReceived flag, shared by
 * startWxAuth, onAuthGotQrcode and onAuthFinish, decides which failure text is shown.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SessionRefreshTask;
import com.netease.mpay.task.ThirdPartyTokenLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.WxQrCodeView;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.HashMap;
import java.util.Map;

public class WxQrCodeLogin extends BaseLoginActivity implements OAuthListener {
    private IDiffDevOAuth oauthApi;
    private String appId;

    /**
     * Reset to false at each auth start and set true only once a QR bitmap has been decoded, so
     * onAuthFinish can tell a failure before the code appeared from one after it.
     */
    private boolean qrCodeReceived = false;

    public WxQrCodeLogin(FragmentActivity con) {
        super(con);
    }

    protected AuthCallbackIntent parseIntent(Intent args) {
        return new AuthCallbackIntent(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // value 9 holds the WeChat app id
        Object appIdValue = SdkSupportUtils.getValue(activity, 9);
        // A missing value fails instanceof as well, so both null and non-String values cancel the
        // login at once, before any server request.
        if (!(appIdValue instanceof String)) {
            ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
            return;
        }
        appId = (String) appIdValue;
        requestSignInfo();
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return parseIntent(args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // oauthApi is only assigned after sign info arrives, so it can still be null if the
        // activity closes earlier.
        if (oauthApi != null) {
            oauthApi.detach();
        }
    }

    /**
     * Also the target of the retry dialog, so each retry fetches a fresh signature and, on
     * success, opens a new OAuth session.
     */
    private void requestSignInfo() {
        new SessionRefreshTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), new ResultCallback2<WeixinSignInfo>() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String err) {
                showRetryDialog(err);
            }

            @Override
            public void onSuccess(WeixinSignInfo result) {
                Logger2.log("WxQrCodeLogin: getWeixinSignInfo onSuccess: " + result);
                startWxAuth(result);
            }
        }).start().execute();
    }

    /**
     * The login config from the account store only supplies the dialog style. Both listener paths
     * report a cancel: onLoading is handled as a back press, and onDismiss closes the activity.
     */
    private void showQrCode(Bitmap bitmap) {
        LoginConfig login = new AccountStore(activity, ((AuthCallbackIntent) params).getAppId()).getConfigStore().getLoginConfig();
        new WxQrCodeView(activity, bitmap, new WxQrCodeView.WxQrCodeListener() {
            @Override
            public void onMessage(String msg) {
                toast(msg);
            }

            @Override
            public void onLoading() {
                onBackPressedHandled();
                StatsTracker.reportAppResultSimple(activity, "weixin_qr", "cancel");
            }

            @Override
            public void onDismiss() {
                closeActivity();
                StatsTracker.reportAppResultSimple(activity, "weixin_qr", "cancel");
            }
        }, createLoginStyle(login)).show();
    }

    /**
     * On success the login result goes back through the intent params. On failure the user gets a
     * retry, which restarts from the signature request rather than reusing this auth code.
     */
    private void serverAuthLogin(String authCode) {
        new ThirdPartyTokenLoginTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).toAuthParams(), authCode, new BaseLoginTask.LoginCallback() {

            @Override
            public void onFailure(ResultCallback2.ErrorCode code, String err) {
                showRetryDialog(err);
            }

            @Override
            public void onSuccess(String customTip, LoginStateResponse state) {
                Logger2.log("WxQrCodeLogin: serverAuthLogin : login success");
                ((AuthCallbackIntent) params).dispatchResult(activity, new LoginSuccessResult(customTip, state));
            }
        }).execute();
    }

    private void startWxAuth(WeixinSignInfo signInfo) {
        StatsTracker.reportError(activity, "weixin_qr");
        // A new OAuth object replaces the field on each start, so onDestroy detaches only the
        // latest one.
        oauthApi = DiffDevOAuthFactory.getDiffDevOAuth();
        // Cleared before auth so that, on a retry, a failure before the new QR arrives is not
        // reported as a failure after scanning.
        qrCodeReceived = false;
        // The server-signed nonce, timestamp and signature go with the app id. This object
        // receives the QR image and the result callbacks.
        oauthApi.auth(appId, "snsapi_userinfo", signInfo.nonceStr, signInfo.timestamp, signInfo.signature, this);
    }

    /**
     * The retry button repeats the whole flow from requestSignInfo, and the cancel button ends it
     * with CancelResult.
     */
    private void showRetryDialog(String err) {
        Alerters alerters = new Alerters(activity);
        alerters.createDialog(err, PluginHelper.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestSignInfo();
            }
        }, PluginHelper.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
            }
        }, false);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Logger2.log("WxQrCodeLogin: weixinQrCode : onAuthFinish: " + errCode);
        // Success needs both the OK code and a non-empty auth code. An OK code with an empty auth
        // code falls into the failure branch.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK && !TextUtils.isEmpty(authCode)) {
            StatsTracker.reportAppResultSimple(activity, "weixin_qr", "success");
            serverAuthLogin(authCode);
        } else {
            int msgTipsResId;
            if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                msgTipsResId = R.string.netease_mpay__login_qr_code_expired_tips;
            } else {
                // For example, a failure after the QR image was shown gives the login-failed tip,
                // while a failure before any image appeared gives the QR-code-failed tip. A
                // timeout always gives the expired tip.
                msgTipsResId = qrCodeReceived ? R.string.netease_mpay__login_qr_code_login_failed_tips : R.string.netease_mpay__login_qrcode_failed_tips;
            }
            showRetryDialog(PluginHelper.getString(activity, msgTipsResId));
            Map<String, Object> extParams = new HashMap<>();
            // The enum value itself goes into the stats map, not a numeric code.
            extParams.put("errorCode", errCode);
            StatsTracker.reportThirdAppData(activity, "weixin_qr", "fail", extParams);
        }
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        Logger2.log("WxQrCodeLogin: weixinQrCode : onAuthGotQrcode: " + qrcodeImgPath);
        // A null buffer or an undecodable image ends the login with CancelResult and no retry, and
        // the reason is reported to stats.
        if (imgBuf == null) {
            StatsTracker.reportThirdAppExtra(activity, "weixin_qr", "fail", "imgBuf is null");
            ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length, new BitmapFactory.Options());
        if (bitmap == null) {
            StatsTracker.reportThirdAppExtra(activity, "weixin_qr", "fail", "bitmap is null");
            ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
            return;
        }
        qrCodeReceived = true;
        showQrCode(bitmap);
    }

    @Override
    public void onQrcodeScanned() {
        // Only logged here, since the outcome still arrives through onAuthFinish.
        Logger2.log("WxQrCodeLogin: weixinQrCode : onQrcodeScanned");
    }
}
