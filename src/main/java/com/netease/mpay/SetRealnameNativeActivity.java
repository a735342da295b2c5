/*
 * Drives a real-name verification page on top of a host FragmentActivity and reports one integer
 * result to the listener carried in the launch parameters. onCreate opens the account store for
 * the params' app id and loads the stored account for the channel, then builds a RealNamePage. The
 * page's listener callbacks start IdVerifyTask, ListQueryTask, face verification and a credential
 * exchange, all authenticated with that account's uid and token. Status callbacks write
 * realnameSet and needAas back to the store before the flow ends. The exit callbacks (dismiss,
 * back, retry, loading, return from the help page) all end through finishWithResult, which closes
 * the activity and maps the account state to the result code.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.GetCredentialsParams;
import com.netease.mpay.intent.SetRealnameParams;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.ListQueryTask;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.RealNamePage;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.UiUtils;

import java.util.Map;

public class SetRealnameNativeActivity extends BaseController2 {

    /**
     * Store scoped to the params' app id, created in onCreate; showRealnameView and
     * saveVerifyState both read it, so neither may run before onCreate.
     */
    private AccountStore dataStore;
    /**
     * Stored account for the params' channel, possibly null, in which case finishWithResult
     * reports 999; its uid and token go into every request task started here.
     */
    private Account userInfo;
    /**
     * Current page, replaced on every rebuild; showAlipayVerify also uses it as the target for the
     * verified AccountInfo.
     */
    private RealNamePage realnameDialog;
    /**
     * Holds the landscape flag captured when the page was last built, compared in
     * onConfigurationChanged to decide on a rebuild.
     */
    private boolean networkConnected = false;

    public SetRealnameNativeActivity(FragmentActivity activity) {
        super(activity);
        // The theme is applied in the constructor so it is in place before onCreate builds any
        // view.
        SdkSupportUtils.applyLoginTheme(activity);
    }

    protected SetRealnameParams createParams(Intent intent) {
        return new SetRealnameParams(intent);
    }

    /**
     * Builds and shows a new page from the launch params, the common config and the login config;
     * returns without building anything when isNetworkAvailable() reports true.
     */
    private void showRealnameView() {
        if (isNetworkAvailable()) {
            return;
        }

        networkConnected = UiUtils.isLandscape(activity);

        CommonConfig commonConfig = new CommonConfigStore(activity).getCommonConfig();
        LoginConfig loginConfig = dataStore.getConfigStore().getLoginConfig();
        // The page gets force and message from the params, the oversea and ownership confirmations
        // and AAS country codes from the common config, and realname options and extras from the
        // login config.
        realnameDialog = new RealNamePage(activity, new RealNamePage.RealNameParams(((SetRealnameParams) params).force, ((SetRealnameParams) params).message, commonConfig.overseaConfirm, commonConfig.getAasCountryCodes(), commonConfig.ownershipConfirm, loginConfig.realnameOptions, loginConfig.realnameExtras), new RealNamePage.RealNameListener() {
            @Override
            public void onFinish() {
                showAlipayVerify();
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                getToaster().showAlerter(message);
            }

            @Override
            public void onFaceDetect(GLFaceDetectData glFaceDetectData, FaceVerifyCallback callback) {
                // The detect data is registered before verify runs, and the outcome goes back
                // through the page's own callback.
                new RealnameFaceVerifier(activity, ((SetRealnameParams) params).getAppId(), ((SetRealnameParams) params).getChannel()).withRegisterData(glFaceDetectData).verify(callback);
            }

            @Override
            public void onSubmit(String realname, String idcard, String mobile, IdVerifyTask.VerifyListener resultCallback) {
                // With no stored account the flow ends and reports 999; onVerify still relies on
                // findByName having returned an account in onCreate.
                if (userInfo == null) {
                    finishWithResult();
                    return;
                }
                new com.netease.mpay.task.IdVerifyTask(activity, ((SetRealnameParams) params).getAppId(), ((SetRealnameParams) params).getChannel(), userInfo.uid, userInfo.token, realname, mobile, idcard, resultCallback).start();
            }

            @Override
            public void onVerify(String realname, String idcard, String mobile, String order, String cursor, ListQueryTask.ListCallback resultCallback) {
                // Uses the same account credentials and user fields as onSubmit, with order and
                // cursor set on the task before it starts for paging.
                new com.netease.mpay.task.ListQueryTask(activity, ((SetRealnameParams) params).getAppId(), ((SetRealnameParams) params).getChannel(), userInfo.uid, userInfo.token, realname, mobile, idcard, resultCallback).setOrder(order).setCursor(cursor).start();
            }

            @Override
            public void onStatus(boolean shouldConnect, boolean succeeded) {
                // State is persisted before the help page opens, so it is kept however the flow
                // ends from there.
                saveVerifyState(shouldConnect, succeeded);
                String url = loginConfig.realnameHelpUrl;
                if (TextUtils.isEmpty(url)) {
                    // Fallback help page used when the login config gives none.
                    url = "http://help.example/user_help.html?paper_id=4517";
                }
                // The request code RESULT_FIRST_USER is what onActivityResult matches to end the
                // flow once this page returns.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new com.netease.mpay.intent.WebLinkIntent(((SetRealnameParams) params).getSource(), LoginRequestTask.LoginType.LINK_URL).setUrl(url), null, Activity.RESULT_FIRST_USER);
            }

            @Override
            public void onMessage(String message) {
                getToaster().showAlerter(message);
            }

            @Override
            public void onRetry(boolean shouldConnect, boolean succeeded) {
                // Saving first lets finishWithResult compute the code from the new realnameSet;
                // for example onRetry(true, false) stores realnameSet true and reports 2.
                saveVerifyState(shouldConnect, succeeded);
                finishWithResult();
            }

            @Override
            public void onLoading() {
                finishWithResult();
            }

            @Override
            public void onDismiss() {
                finishWithResult();
            }
        });
        realnameDialog.show();
    }

    /**
     * shouldConnect goes to realnameSet and succeeded to needAas, then the account is saved under
     * the params' channel; userInfo is dereferenced, so an account must have been found.
     */
    private void saveVerifyState(boolean shouldConnect, boolean succeeded) {
        userInfo.needAas = succeeded;
        userInfo.realnameSet = shouldConnect;
        dataStore.accounts().save(userInfo, ((SetRealnameParams) params).getChannel(), true);
    }

    /**
     * Ignored until a page exists. Shows a loading dialog, launches the credential activity, and
     * on success exchanges the returned "code" entry for an AccountInfo that is applied to the
     * page.
     */
    private void showAlipayVerify() {
        if (realnameDialog == null) {
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(activity, false);
        loadingDialog.show();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.AlipayVerify2Activity, new GetCredentialsParams(((SetRealnameParams) params).getSource(), new GetCredentialsCallback() {
            @Override
            public void onFail(GetCredentialsErrCode errcode) {
                // Failure only dismisses the loader and logs; the page stays open with no message
                // shown.
                loadingDialog.dismiss();
                Logger2.log(String.format("SetRealnameNativeActivity-AlipayVerify2 获取第三方凭证失败 %s", errcode));
            }

            @Override
            public void onSuccess(Map<String, String> credentials) {
                loadingDialog.dismiss();
                Logger2.log(String.format("SetRealnameNativeActivity-AlipayVerify2 获取第三方凭证成功 %s", credentials));
                String authCode = credentials.get("code");
                // This app id for the exchange is read from SdkSupportUtils, separately from the
                // params' app id.
                String appId = (String) SdkSupportUtils.getValue(activity, 20001);
                // Both values are required; if either is empty the exchange is skipped after
                // logging.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(authCode)) {
                    Logger2.log(String.format("SetRealnameNativeActivity-AlipayVerify2 参数为空 %s, %s", appId, authCode));
                    return;
                }
                verifyWithCode(appId, authCode, new ResultCallback2<AccountInfo>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String reason) {
                        Logger2.log(String.format("SetRealnameNativeActivity-AlipayVerify2 onFailure， %s, %s", code, reason));
                        // Exchange errors reach the user only as a toast with the server's reason.
                        toast(reason);
                    }

                    @Override
                    public void onSuccess(AccountInfo response) {
                        Logger2.log("SetRealnameNativeActivity-AlipayVerify2 onSuccess");
                        realnameDialog.applyResponse(response);
                    }
                });
            }
        }), null, null);
    }

    /**
     * Sends one request with the stored uid and token plus the given app id and code; the result
     * arrives only through the callback.
     */
    private void verifyWithCode(String appId, String code, ResultCallback2<AccountInfo> callback) {
        new com.netease.mpay.task.SimpleRequestTask(activity, ((SetRealnameParams) params).getAppId(), ((SetRealnameParams) params).getChannel(), userInfo.uid, userInfo.token, appId, code, callback).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: store first, then the account lookup, then the page build, which reads
        // the store's login config.
        this.dataStore = new AccountStore(activity, ((SetRealnameParams) params).getAppId());
        this.userInfo = dataStore.accounts().findAccount(((SetRealnameParams) params).getChannel());
        showRealnameView();
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.log("SetRealnameNativeActivity onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log("SetRealnameNativeActivity onDestroy");
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                // Requests a fresh layout of the content root's first child when focus returns;
                // any failure, such as a content view that is not a FrameLayout or has no child,
                // is logged and ignored.
                FrameLayout contentLayout = (FrameLayout) ((ViewGroup) activity.getWindow().getDecorView()).findViewById(android.R.id.content);
                contentLayout.getChildAt(0).requestLayout();
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // Consumes every back press and ends the flow with the current result code.
        finishWithResult();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler activityResultHandler) {
        // Super runs first; only the RESULT_FIRST_USER request from onStatus's help page ends the
        // flow, and other codes are ignored here.
        super.onActivityResult(requestCode, resultCode, data, activityResultHandler);
        switch (requestCode) {
            case Activity.RESULT_FIRST_USER:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the page is rebuilt when the orientation changed
        if (networkConnected != UiUtils.isLandscape(activity)) {
            // showRealnameView refreshes the stored flag, so a later event in the same orientation
            // does not rebuild again.
            showRealnameView();
        }
    }

    private void finishWithResult() {
        // The activity is finished before the optional listener hears the result.
        activity.finish();

        if (((SetRealnameParams) this.params).listener != null) {
            // 999 with no account, 2 when realnameSet is true, otherwise 1; for example after
            // onStatus(false, true) saved realnameSet false, the result is 1.
            int resultCode = (this.userInfo == null ? 999 : (this.userInfo.realnameSet ? 2 : 1));
            ((SetRealnameParams) this.params).listener.onFinish(resultCode);
        }
    }
}
