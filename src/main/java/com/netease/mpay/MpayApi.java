package com.netease.mpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.intent.QrCodeScanIntent;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.callback.TaskCallback;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.ConfirmCallback;

/**
 * The SDK as the game uses it: one instance per game id and app channel. init hands the game's
 * config to the SDK (the mpay server it talks to, debug and sandbox modes); the other calls open
 * the SDK's screens and report to the game's callbacks.
 */
public class MpayApi {

    /**
     * Error codes the game's callbacks are given.
     */
    public static class ErrorCode {
        public static final int NETWORK_ERROR = 1;
        public static final int SERVER_ERROR = 2;
        public static final int USER_CANCEL = 3;
        public static final int UNKNOWN = 999;

        public static int convertErrCode(ResultCallback2.ErrorCode code) {
            return code == ResultCallback2.ErrorCode.ERR_RETRY ? NETWORK_ERROR : SERVER_ERROR;
        }

        public static int convertErrCode(TaskCallback.FailureType type) {
            if (type == null) {
                return UNKNOWN;
            }
            switch (type) {
                case NETWORK:
                    return NETWORK_ERROR;
                case SERVER:
                    return SERVER_ERROR;
                case CANCELLED:
                    return USER_CANCEL;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * What the real-name page reports to SetRealnameCallback.
     */
    public static class RealnameStatus {
        public static final int VERIFIED = 0;
        public static final int NOT_VERIFIED = 1;
        public static final int ALREADY_SET = 2;
        public static final int FAILED = 999;

        public static boolean isSet(int status) {
            return VERIFIED == status || ALREADY_SET == status;
        }
    }

    private final Activity activity;
    private final String gameId;
    private final String channel;
    private MpayConfig config;

    public MpayApi(Activity activity, String gameId, String channel) {
        this.activity = activity;
        this.gameId = gameId;
        this.channel = channel;
    }

    /**
     * Points the SDK at the config's server (when it names one) and sets the SDK up for the game.
     */
    public void init(MpayConfig config) {
        this.config = config == null ? new MpayConfig() : config;
        if (this.config.serverUrl != null && this.config.serverUrl.length() > 0) {
            ServerUrls.setServerUrl(this.config.serverUrl);
        }
        ServerConfig.isDebug = this.config.debug;
        ServerConfig.isSandbox = this.config.sandbox;
        LoginManager.getInstance().init(activity, gameId, channel, this.config);
        MpayRouter.getInstance().setListener(routeListener);
        // The PC orders' confirm: the device id is the stored one; a device registered later
        // reaches it through LoginStore.saveDeviceInfo.
        AccountStore store = new AccountStore(activity, gameId);
        String deviceId = store.getLoginStore().getDeviceInfo().deviceId;
        ConfirmApi.getInstance().init(activity, gameId, deviceId, "a4.8.2", new ConfirmCallback() {
        });
        LoginManager.getInstance().updateAccountList(store.accounts().all());
    }

    /**
     * What the SDK's deep links hand the running game: a cloud-trade (CBG) login picks a stored
     * account, whose ticket goes back to the market that asked.
     */
    private final MpayRouter.RouteListener routeListener = new MpayRouter.RouteListener() {
        @Override
        public void onDaShenLogin() {
            // served as channel 24 by the next login page the game opens (LoginPresenter)
            MpayRouter.getInstance().daShenLogin.setShouldDaShenLogin(true);
        }

        @Override
        public void onCbgLogin(final MpayRouter.CbgLoginCallback cbgCallback) {
            LoginManager.getInstance().startCbgLogin(activity, gameId, config, cbgCallback, new UserTicketCallback() {
                @Override
                public void onSuccess(String ticket) {
                    cbgCallback.returnLoginSuccess(activity, ticket);
                }

                @Override
                public void onFailure(int code, String message) {
                    cbgCallback.returnLoginCancel(activity, code, message);
                }
            }, null);
        }

        @Override
        public void onH5Login(String h5Data) {
        }

        @Override
        public void onBlockedMethodCall(String methodName, Integer requestCode) {
        }
    };

    private BaseIntentParams.AccountParams params() {
        return new BaseIntentParams.AccountParams(gameId, channel, config == null ? LoginManager.getInstance().getConfig(gameId) : config);
    }

    /**
     * Opens the login page once the config (the channels it offers) is synced; the result goes to
     * callback.
     */
    public void login(final AuthenticationCallback callback) {
        LoginManager.getInstance().requestPermissionsAndLogin(activity, gameId, channel, params().config, new LoginManager.SimpleCallback() {
            @Override
            public void onAccepted() {
                LoginManager.getInstance().startLogin(activity, params(), ActionParams.ActionType.DEFAULT, null, null, callback, null);
            }
        }, null, null, new LoginResultHandler.AuthenticationResultHandler(callback));
    }

    /**
     * Resumes the account stored as current: the user picks the platform it plays on and the
     * account goes to callback; without a stored account callback hears onDialogFinish (the game
     * then opens the login page).
     */
    public void quickAuthenticateUser(AuthenticationCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SessionCheckActivity,
                new com.netease.mpay.intent.AuthCallbackIntent(params(), callback, null, false));
    }

    /**
     * Background authentication: loadAction "2" opens the registration page, whose login goes to
     * callback; any other action closes at once.
     */
    public void backgroundAuthenticateUser(String loadAction, BackgroundAuthenticationCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.LoginRouteActivity,
                new com.netease.mpay.intent.BackgroundAuthIntent(params(), loadAction, callback));
    }

    /**
     * Background login, without a screen, of a user of another account system: its user id there,
     * the channel id of that system and the name to show. The user or the failure goes to callback.
     */
    public void backgroundAuthenticateExternalUser(String uid, String channelId, String displayUsername,
                                                   final BackgroundAuthenticationCallback callback) {
        new com.netease.mpay.task.ExternalAccountLoginTask(activity, gameId, channel, uid, channelId, displayUsername,
                new com.netease.mpay.task.BaseLoginTask.LoginCallback() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode code, String message) {
                        callback.onLoginFail(message);
                    }

                    @Override
                    public void onSuccess(String deviceId, com.netease.mpay.server.response.LoginStateResponse login) {
                        callback.onLoginSuccess(new UserExt(deviceId, login));
                    }
                }).start();
    }

    public void switchAccount(AuthenticationCallback callback) {
        LoginManager.getInstance().startLogin(activity, params(), ActionParams.ActionType.SWITCH_ACCOUNT, null, null, callback, null);
    }

    /**
     * Opens the user centre of the account logged in: its name and avatar, its entries (mailbox,
     * top-up, guest bind, web pages the server lists) and account switch; a logout or switch it
     * leads to goes to callback, and onDialogFinish when it closes.
     */
    public void showUserDialog(AuthenticationCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.UserCenterActivity, new CallbackIntent(params(), callback));
    }

    /**
     * Hands the game's extension callback to the SDK: the user centre's scan entry asks the game to
     * open its scanner (whose code goes to handleScannedCode; the entry names no api info or
     * listener), and an account a user-centre page reports in deletion (1418) or deleted (1419) is
     * reported with its uid.
     */
    public void setExtCallback(final CommonMpayExtCallback callback) {
        LoginManager.getInstance().setExtCallback(callback);
        WidgetUtils.registerReceiver(activity, "KEY_EXT_QRCODE", "ACTION_OPEN_QRCODE_SCANNER", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onOpenQRCodeScanner("", "");
            }
        });
        WidgetUtils.registerReceiver(activity, "KEY_EXT_DELETE", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WidgetUtils.AccountIntentInfo info = WidgetUtils.parseAccountIntent(intent);
                callback.onDeleteAccountCallback(info.logoutUid, info.isDeleted
                        ? CommonMpayExtCallback.ERR_CODE_ACCOUNT_HAS_BEEN_DELETED : CommonMpayExtCallback.ERR_CODE_ACCOUNT_IN_DELETION);
            }
        });
    }

    /**
     * Opens the page that binds the current guest account to a real one.
     */
    public void guestBind(AuthenticationCallback callback) {
        LoginManager.getInstance().startBindActivity(activity, params(), true, callback, null, null);
    }

    public void getCredentials(int channelType, GetCredentialsCallback callback) {
        LoginManager.getInstance().getCredentials(activity, params(), channelType, callback);
    }

    public void checkAuthValid(int channelType, CheckAuthValidCallback callback) {
        LoginManager.getInstance().checkAuthValid(activity, params(), channelType, callback);
    }

    /**
     * Opens the checkout for the game's order orderId of the logged-in user uid. payMethod (may be
     * null) names the channel to pay with; with strictPayMethod no other may be chosen. How the
     * order ended goes to callback.
     */
    public void pay(String uid, String orderId, String payMethod, boolean strictPayMethod, PaymentCallback callback) {
        ActivityLauncher.launch(activity, LoginManager.getSelectPayChannelActivity(activity, gameId),
                new CallbackPaymentSource(params(), uid, orderId, payMethod, strictPayMethod, callback));
    }

    /**
     * Pays order orderId of uid, a user of another account system, by a QR code that another app
     * scans; clientType is the kind of client the code is shown on. How the order ended goes to
     * callback.
     */
    public void externalUserPay(String uid, String orderId, int clientType, PaymentCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ExternalPayQrCodeActivity,
                new com.netease.mpay.intent.QrCodePayParams(params(), uid, orderId, clientType, callback));
    }

    /**
     * Opens the top-up of the game's coin for the logged-in user uid: the amount page, whose amount
     * makes a top-up order paid in the channel chosen next. How the top-up ended goes to callback.
     */
    public void prepayNeteaseCoin(String uid, PaymentCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositAmountActivity,
                new com.netease.mpay.intent.OrderPayParams(params(), uid, 2, null, null, null).setCallback(callback));
    }

    /**
     * Sign (password-free) pay of the order the game's server made with signToken, by the logged-in
     * user: a channel the user signed pays it, or the user signs one first. How the order ended
     * goes to callback.
     */
    public void signPay(String signToken, PaymentCallback callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayActivity,
                new com.netease.mpay.intent.SignPayIntent(params(), signToken, callback));
    }

    /**
     * Opens the logged-in user's sign (password-free pay) channels, once the config is synced: the
     * signed ones, which one pays first, unsigning, and the methods to sign another. How it ended
     * goes to callback (0 signed, 1 not signed, 2 unknown or the sync failed).
     */
    public void showSignPayChannels(final SignPayChannelCallback callback) {
        LoginManager.getInstance().requestPermissionsAndLogin(activity, gameId, channel, params().config, new LoginManager.SimpleCallback() {
            @Override
            public void onAccepted() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignMethodsActivity,
                        new com.netease.mpay.intent.SignMethodsParams(params(), null, callback));
            }
        }, null, null, new LoginResultHandler.SignPayResultHandler(callback));
    }

    /**
     * Hands the SDK what the game's scanner read: a PC's login code opens the page where the user
     * confirms an account for it, an order's code its pay page. How it ended goes to
     * scannerCallback (1 logged in, 3 left, 8 the order paid, 999 not a code of the SDK or failed);
     * callback hears a logout the scan caused.
     */
    public void handleScannedCode(String scannedData, String extraData, AuthenticationCallback callback, QrCodeScannerCallback scannerCallback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodeFlowActivity,
                new QrCodeScanIntent(params(), scannedData, extraData, null, callback, scannerCallback, new QrScannerOptions(true, true, null)));
    }

    /**
     * Opens the real-name dialog for the logged-in account: name and ID number go to the server to
     * be verified and confirmed. force: the dialog's close button quits (the play time is up);
     * message (may be null) is the dialog's text. The dialog opens once the config is synced; how
     * it ended (MpayApi.RealnameStatus, FAILED when the sync fails or without a logged-in account)
     * goes to callback.
     */
    public void showRealnameDialog(final boolean force, final String message, final SetRealnameCallback callback) {
        final LoginResultHandler.SetRealnameResultHandler result = new LoginResultHandler.SetRealnameResultHandler(callback);
        LoginManager.getInstance().requestPermissionsAndLogin(activity, gameId, channel, params().config, new LoginManager.SimpleCallback() {
            @Override
            public void onAccepted() {
                if (new com.netease.mpay.storage.AccountStore(activity, gameId).accounts().findByName(channel) == null) {
                    result.handleFailure(null);
                    return;
                }
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SetRealnameNativeActivity,
                        new com.netease.mpay.intent.SetRealnameParams(params(), force, message, callback));
            }
        }, null, null, result);
    }

    /**
     * Verifies the logged-in account's real name on a ticket the server gives it: through the
     * real-name SDK when the game carries it, else mode 1 opens the web real-name page (another
     * mode fails). How it ended (MpayApi.RealnameStatus; FAILED without a logged-in account) goes
     * to callback.
     */
    public void verifyRealname(int mode, SetRealnameCallback callback) {
        com.netease.mpay.config.model.Account account = new com.netease.mpay.storage.AccountStore(activity, gameId).accounts().findByName(channel);
        if (account == null) {
            callback.onFinish(RealnameStatus.FAILED);
            return;
        }
        new com.netease.mpay.task.RetryableTask(activity, gameId, channel,
                new com.netease.mpay.task.RealnameVerifyStep(account.uid, account.token, mode, null, callback)).start();
    }

    /**
     * Leaves the SDK's screens of this activity and frees what init set up for it.
     */
    public void release() {
        LoginManager.getInstance().release(activity);
        MpayRouter.getInstance().setListener(null);
    }
}
