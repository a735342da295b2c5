/*
 * Handles a scanned QR code: the intent params are parsed once in onCreate, and the payload's
 * subtype picks a path in dispatchScanData. A uid and dataId payload goes through OrderIndexTask
 * to either the pay screen or fetchOrder. A uuid payload goes through WebLoginTask to the login or
 * pay screen when scannerOptions allow it, and an action id goes through ConfirmApi to the pay
 * screen. Those screens report back to onActivityResult, keyed by request codes 1 to 3. Exits
 * mostly pass through finishWithCode, which reports a numeric code to scannerCallback after
 * finishAndNotifyLogout compares the "login" account captured in onCreate with the stored one.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseController2;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.User;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.QrCodeDataIntent;
import com.netease.mpay.intent.QrCodePayIntent;
import com.netease.mpay.intent.QrCodeScanIntent;
import com.netease.mpay.intent.Code1015Result;
import com.netease.mpay.intent.Code1008Result;
import com.netease.mpay.server.response.AuthSession;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.task.OrderIndexTask;
import com.netease.mpay.task.WebLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.ConfirmApiCallback;
import com.netease.payconfirm.PayQrCodeInfo;

public class ScanCodeFlowActivity extends BaseController2 {
    /**
     * Scene string from the intent, sent with WebLoginTask and written into the login response
     * before handleQrLogin matches it.
     */
    private String qrContent;

    /**
     * Parsed payload; its subtype picks the branch in dispatchScanData and also gates the request
     * 3 resume in onActivityResult.
     */
    private QrCodeScanIntent.QrParseResult scanData;
    private AccountStore accountStore;
    private LoginConfig gameConfig;
    private Resources resources;
    /**
     * Snapshot of the "login" account taken in onCreate before any screen runs;
     * finishAndNotifyLogout compares the stored account against it.
     */
    private Account loginAccount;

    public ScanCodeFlowActivity(FragmentActivity activity) {
        super(activity);
        // The theme is applied in the constructor, so it is in place before onCreate sets any
        // content view.
        SdkSupportUtils.applyLoginTheme(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qrContent = ((QrCodeScanIntent) params).getScene();

        scanData = ((QrCodeScanIntent) params).parseData();
        // A missing parse or game id ends at once with code 999, leaving resources, accountStore
        // and the other fields unset, a case finishAndNotifyLogout guards by checking accountStore
        // for null.
        if (scanData == null || ((QrCodeScanIntent) params).getGameId() == null) {
            finishWithCode(999);
            return;
        }

        resources = activity.getResources();
        accountStore = new AccountStore(activity, ((QrCodeScanIntent) params).getGameId());
        gameConfig = accountStore.getConfigStore().getLoginConfig();
        loginAccount = accountStore.accounts().findByName("login");

        // The progress layout stays up while the task or API call started below runs.
        showLoadingView();
        dispatchScanData();
    }

    protected QrCodeScanIntent createParams(Intent intent) {
        return new QrCodeScanIntent(intent);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public boolean onBackPressedHandled() {
        // Both a back press and isIgnored report code 3 before the base class handles the event.
        finishWithCode(3);
        return super.onBackPressedHandled();
    }

    @Override
    public boolean isIgnored() {
        finishWithCode(3);
        return super.isIgnored();
    }

    private void showLoadingView() {
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
    }

    private void dispatchScanData() {
        if (scanData instanceof QrCodeScanIntent.ScanUrlResult) {
            // A uid plus dataId payload first resolves an AuthSession through OrderIndexTask.
            OrderIndexTask orderTask = new OrderIndexTask(activity, ((QrCodeScanIntent) params).getGameId(), ((QrCodeScanIntent.ScanUrlResult) scanData).uid, ((QrCodeScanIntent.ScanUrlResult) scanData).dataId, new ResultCallback2<AuthSession>() {
                @Override
                public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                    showErrorDialog(message);
                }

                @Override
                public void onSuccess(AuthSession bridge) {
                    // A fresh store is opened here; the branch depends on whether an account with
                    // this uid exists and has a non-empty token.
                    AccountStore accountStore = new AccountStore(activity, ((QrCodeScanIntent) params).getGameId());
                    Account account = accountStore.accounts().findAccount(((QrCodeScanIntent.ScanUrlResult) scanData).uid);
                    if (account == null || TextUtils.isEmpty(account.token)) {
                        // Without a usable token the pay screen opens with an OrderIndexPay as
                        // request 3, and onActivityResult resumes fetchOrder if it returns a
                        // Code1008Result.
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodePayActivity,
                                new QrCodePayIntent(new BaseIntentParams.AccountParams(((QrCodeScanIntent) params).getGameId(), "webPay", ((QrCodeScanIntent) params).getConfig()),
                                        new QrCodePayIntent.OrderIndexPay(((QrCodeScanIntent.ScanUrlResult) scanData).uid, bridge)), null, 3);
                    } else {
                        // The token passed on is the device token from the login store, not the
                        // matched account's token.
                        String token = accountStore.getLoginStore().getDeviceInfo().token;
                        fetchOrder(((QrCodeScanIntent.ScanUrlResult) scanData).uid, ((QrCodeScanIntent.ScanUrlResult) scanData).dataId, token);
                    }
                }
            });
            orderTask.execute();
        } else if (scanData instanceof QrCodeScanIntent.UuidResult) {
            WebLoginTask uuidTask = new WebLoginTask(activity, ((QrCodeScanIntent) params).getGameId(), ((QrCodeScanIntent.UuidResult) scanData).uuid, new ResultCallback2<ScanResponse>() {
                @Override
                public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                    showErrorDialog(message);
                }

                @Override
                public void onSuccess(ScanResponse initResp) {
                    // Each type needs its scannerOptions flag: login without permission finishes
                    // with code 5, pay without permission with code 6.
                    switch (initResp.type) {
                        case QRCODE_LOGIN:
                            if (((QrCodeScanIntent) params).scannerOptions != null && ((QrCodeScanIntent) params).scannerOptions.isAllowLogin()) {
                                // The intent's scene replaces the response's so handleQrLogin
                                // checks it against loginScanScenes.
                                initResp.scene = qrContent;
                                handleQrLogin(initResp);
                            } else {
                                finishWithCode(5);
                            }
                            break;
                        case QRCODE_PAY:
                            if (((QrCodeScanIntent) params).scannerOptions != null && ((QrCodeScanIntent) params).scannerOptions.isAllowPay()) {
                                // The pay screen opens as request 2 with an OrderPay built from
                                // the response.
                                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodePayActivity, new QrCodePayIntent(new BaseIntentParams.AccountParams(((QrCodeScanIntent) params).getGameId(), "webPay", ((QrCodeScanIntent) params).getConfig()), new QrCodePayIntent.OrderPay(initResp)), null, 2);
                            } else {
                                finishWithCode(6);
                            }
                            break;
                    }
                }
            });
            uuidTask.withScene(qrContent).execute();
        } else if (scanData instanceof QrCodeScanIntent.ActionResult) {
            // An action payload asks ConfirmApi for the pay info by id, converts it to a
            // ScanResponse and opens the same pay screen as request 2; failures are logged and
            // shown.
            ConfirmApi api = ConfirmApi.getInstance();
            api.getQrCodeInfo(((QrCodeScanIntent.ActionResult) scanData).id, new ConfirmApiCallback() {
                @Override
                public void onFailed(int code, String message) {
                    Logger2.log("getQrCodeInfo onFailed: " + code + " " + message);
                    showErrorDialog(message);
                }

                @Override
                public void onSuccess(PayQrCodeInfo info) {
                    Logger2.log("getQrCodeInfo onSuccess: " + info);

                    ScanResponse initResp = ScanResponse.fromPayQrCodeInfo(info);
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodePayActivity, new QrCodePayIntent(new BaseIntentParams.AccountParams(((QrCodeScanIntent) params).getGameId(), "webPay", ((QrCodeScanIntent) params).getConfig()), new QrCodePayIntent.OrderPay(initResp)), null, 2);

                }
            });
        } else {
            // Any other payload type closes without calling scannerCallback.
            new CloseResult().finishWithResult(activity);
        }
    }

    private void showErrorDialog(String err_msg) {
        // Task and API failures end here; pressing OK finishes with code 999.
        new Alerters(activity).showAlertOrCallback(err_msg, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishWithCode(999);
            }
        });
    }

    private void handleQrLogin(ScanResponse response) {
        // Login is blocked when the scene is listed in loginScanScenes and needLoginBeforeScan is
        // true: the user is asked to log in first and OK finishes with code 4.
        if (SdkSupportUtils.containsScene(gameConfig.loginScanScenes, response.scene) && needLoginBeforeScan()) {//需登录后扫码操作
            new Alerters(activity).showAlertOrCallback(resources.getString(R.string.netease_mpay__login_please_login_before_qrcode_scan), resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithCode(4);
                }
            });
        } else {
            // Otherwise the login screen opens as request 1 with the intent's extraData and the
            // response; its result comes back in onActivityResult.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodeLoginActivity, new QrCodeDataIntent(new BaseIntentParams.AccountParams(((QrCodeScanIntent) params).getGameId(), "webLogin", ((QrCodeScanIntent) params).getConfig()), ((QrCodeScanIntent) params).extraData, response), new ActivityLauncher.LaunchOptions(false), 1);
        }
    }

    /**
     * Reads the store afresh rather than the snapshot; true if device info, its token or deviceId,
     * or the "login" account, its token or its isLogged flag is missing. For example, an account
     * with a token but isLogged false still needs login.
     */
    private boolean needLoginBeforeScan() {
        Account loginAccount = accountStore.accounts().findByName("login");
        Device deviceInfo = accountStore.getLoginStore().getDeviceInfo();
        return deviceInfo == null || deviceInfo.token == null || deviceInfo.deviceId == null || loginAccount == null || TextUtils.isEmpty(loginAccount.token) || !loginAccount.isLogged;
    }

    private void fetchOrder(String uid, String dataId, String token) {
        // With an onFetchOrder callback the activity finishes and the host gets uid, dataId and
        // token, but scannerCallback is not called; without it the flow finishes with code 2.
        if (((QrCodeScanIntent) params).scannerOptions != null && ((QrCodeScanIntent) params).scannerOptions.hasFetchOrderCallback()) {
            finishAndNotifyLogout();
            ((QrCodeScanIntent) params).scannerOptions.getInnerOptionsCallback().onFetchOrder(uid, dataId, token);
        } else {
            finishWithCode(2);
        }
    }

    private void handleLoginResult(LoginSuccessResult result) {
        // Same pattern for login: the result is wrapped in a User for onLoginSuccess, or the flow
        // finishes with code 1 when no login callback is set.
        if (((QrCodeScanIntent) params).scannerOptions != null && ((QrCodeScanIntent) params).scannerOptions.hasLoginCallback()) {
            finishAndNotifyLogout();
            ((QrCodeScanIntent) params).scannerOptions.getInnerOptionsCallback().onLoginSuccess(new User(result));
        } else {
            finishWithCode(1);
        }
    }

    private void finishAndNotifyLogout() {
        activity.finish();
        // accountStore is still null if onCreate returned early, leaving nothing to compare.
        if (accountStore == null) return;
        Account newLoginUser = accountStore.accounts().findByName("login");

        // the user who was logged in before the scan has been replaced or removed
        boolean logout = false;
        // Only a pre-scan account that was logged in can trigger a logout.
        if (loginAccount != null && loginAccount.isLogged) {
            if (newLoginUser == null) {
                logout = true;
            } else {
                // For example, old token A and new token B reports a logout, while a new null
                // token or the same token A does not.
                if (newLoginUser.token != null && !newLoginUser.token.equals(loginAccount.token)) {
                    logout = true;
                }
            }
        }
        // onLogout receives the old account's uid and false.
        if (logout) {
            ((QrCodeScanIntent) params).callback.onLogout(loginAccount.uid, false);
        }
    }

    /**
     * Every exit path goes through here; scannerCallback gets the code even if the activity already
     * finished.
     */
    private void finishWithCode(int errorCode) {
        // The logout check runs before the callback, so any onLogout reaches the host before
        // onFinish.
        finishAndNotifyLogout();
        if (((QrCodeScanIntent) params).scannerCallback != null) {
            ((QrCodeScanIntent) params).scannerCallback.onFinish(errorCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        // The base class sees the result first; an ErrorIntent with a message or a CloseResult
        // stops here before the request-code checks.
        super.onActivityResult(requestCode, resultCode, data, result);
        if (result instanceof ErrorIntent) {
            String error = ((ErrorIntent) result).message;
            // An ErrorIntent with an empty message falls through, matches no branch below and
            // finishes with 998.
            if (!TextUtils.isEmpty(error)) {
                showErrorDialog(error);
                return;
            }
        } else if (result instanceof CloseResult) {
            finishWithCode(3);
            return;
        }

        // Request 3 is the uid-pay screen. After it succeeds, the order fetch resumes, but only if
        // scannerCallback is set.
        if (3 == requestCode && result instanceof Code1008Result && ((QrCodeScanIntent) params).scannerCallback != null && scanData instanceof QrCodeScanIntent.ScanUrlResult) {
            // The device token is read again from a fresh store, as on the OrderIndexTask success
            // path.
            AccountStore accountStore = new AccountStore(activity, ((QrCodeScanIntent) params).getGameId());
            String token = accountStore.getLoginStore().getDeviceInfo().token;
            fetchOrder(((QrCodeScanIntent.ScanUrlResult) scanData).uid, ((QrCodeScanIntent.ScanUrlResult) scanData).dataId, token);
        } else if (1 == requestCode && result instanceof LoginSuccessResult) {
            handleLoginResult((LoginSuccessResult) result);
        } else if (2 == requestCode && result instanceof Code1015Result) {
            finishWithCode(8);
        } else {
            // Any other pairing, such as request 2 returning a LoginSuccessResult, finishes with
            // 998.
            finishWithCode(998);
        }
    }
}
