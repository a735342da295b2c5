/*
 * Entry point, held as one shared instance, that a host game drives to confirm QR-code payments.
 * onAppCreate registers foreground tracking, activity monitoring and the push receiver once per
 * process. init then stores the activity and callback both here and in the EventManager singleton,
 * and subscribes eventListener to foreground changes. Each return to the foreground pulls a
 * pending event for the stored accounts and queues it in EventManager, while going to the
 * background sets a flag that EventManager checks. Token and device-id updates go through Config
 * and may re-upload the push token, tracked by a stored flag in AccountStore.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.netease.payconfirm.api.base.ApiCallback;
import com.netease.payconfirm.api.base.ApiResponse;
import com.netease.payconfirm.api.request.QrCodeRequest;
import com.netease.payconfirm.api.result.EventCountResult;
import com.netease.payconfirm.api.result.EventResult;
import com.netease.payconfirm.api.result.PushEventResult;
import com.netease.payconfirm.api.result.QrCodeResult;
import com.netease.payconfirm.api.result.StatusResult;
import com.netease.payconfirm.api.task.CancelEventTask;
import com.netease.payconfirm.api.task.ConfirmEventTask;
import com.netease.payconfirm.api.task.PullEventTask;
import com.netease.payconfirm.api.task.QrCodeInfoTask;
import com.netease.payconfirm.api.task.UpdateNgTokenTask;
import com.netease.payconfirm.appstate.ForegroundObserver;
import com.netease.payconfirm.monitor.ActivityMonitor;
import com.netease.payconfirm.push.PushReceiver;
import com.netease.payconfirm.store.AccountStore;
import com.netease.payconfirm.widget.log.Logger2;
import com.netease.payconfirm.widget.net.NameValuePair;

import java.util.List;

public class ConfirmApi {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile ConfirmApi instance;
    /**
     * True between init and resetConfirmSdk; calling init while it is true resets the SDK first.
     */
    private boolean initialized = false;

    private Activity activity;
    private ConfirmCallback callback;

    /**
     * One final instance, so removeObserver in resetConfirmSdk removes exactly the object that
     * init added.
     */
    private final ForegroundObserver.Listener eventListener = new ForegroundObserver.Listener() {
        @Override
        public final void onForeground() {
            Logger2.debug("onForeground");
            // Events pulled here are tagged "4", which EventManager.addEvent does not drop while
            // in the background.
            doPullEvent();
            EventManager.getInstance().inBackground = false;
        }

        @Override
        public final void onLastActivityDestroyed(Activity act) {
            // When the host's last activity is gone the SDK is reset and the monitor stopped; the
            // game must call init again afterwards.
            getInstance().resetConfirmSdk();
            ActivityMonitor.stop(act.getApplication());
        }

        @Override
        public final void onBackground() {
            Logger2.debug("onBackground");
            // While this is true, EventManager.addEvent drops events tagged "3".
            EventManager.getInstance().inBackground = true;
        }
    };

    private ConfirmApi() {
    }

    private void doNgTokenUpdate() {
        Logger2.debug("Enter doNgTokenUpdate");

        // The flag is cleared before the early returns, so a skipped upload stays pending and is
        // retried by a later init or device-id change.
        AccountStore.getInstance().saveNgTokenUpload(activity, false);
        if (!Config.getInstance().isNgPushEnabled()) {
            Logger2.debug("ngpush_enabled is false, update ngpush token task is ignore");
            return;
        }

        String ngToken = Config.getInstance().getNgToken();
        if (TextUtils.isEmpty(ngToken)) {
            Logger2.debug("ngpush_token is null, update ngpush token task is ignore");
            return;
        }

        new UpdateNgTokenTask(ngToken, new ApiCallback<EventResult>() {
            @Override
            public void onResult(ApiResponse<EventResult> response) {
                if (response.success) {
                    // Only a successful reply marks the token as uploaded; a failure leaves the
                    // flag false for the next retry.
                    AccountStore.getInstance().saveNgTokenUpload(activity, true);
                }
            }
        }).execute();
    }

    private void resetConfirmSdk() {
        Logger2.debug("Enter resetConfirmSdk");
        // Stops foreground pulls; EventManager's activity, callback and queue are not cleared
        // here.
        ForegroundObserver.removeObserver(eventListener);
        activity = null;
        initialized = false;
        callback = null;
    }

    public static ConfirmApi getInstance() {
        if (instance == null) {
            synchronized (ConfirmApi.class) {
                if (instance == null) {
                    instance = new ConfirmApi();
                }
            }
        }
        return instance;
    }

    /**
     * Debug logging is switched off before anything else, so the debug line below is suppressed.
     */
    public static void onAppCreate(Application app) {
        Logger2.setDebug(false);
        Logger2.debug("Enter onAppCreate");
        ForegroundObserver.register(app);
        ActivityMonitor.start(app);
        PushReceiver.registerReceiver(app);
    }

    /**
     * Appends each common parameter only when no entry with the same name is already present, so
     * caller values win. Example: params [a=1] and common [a=9, b=2] give [a=1, b=2]. Does nothing
     * when there is no callback (before init or after reset) or when either list is null. params
     * must be mutable.
     */
    public void addCommonParams(List<NameValuePair> params) {
        if (callback != null) {
            List<NameValuePair> commonParams = callback.getCommonParams();
            if (params != null && commonParams != null) {
                for (NameValuePair commonParam : commonParams) {
                    boolean exist = false;
                    for (NameValuePair param : params) {
                        if (param != null && commonParam != null
                                && TextUtils.equals(param.getName(), commonParam.getName())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        params.add(commonParam);
                    }
                }

            }
        }
    }

    /**
     * 取消扫码支付
     *
     * @param clientData 二维码内容
     */
    public void cancelQrCodePay(final String clientData, String qrCodeSrc) {
        // Both arguments must be non-empty, although only clientData is sent; the response is
        // discarded.
        if (!TextUtils.isEmpty(clientData) && !TextUtils.isEmpty(qrCodeSrc)) {
            new CancelEventTask(clientData, new ApiCallback<EventCountResult>() {
                @Override
                public void onResult(final ApiResponse<EventCountResult> response) {
                }
            }).execute();
        }
    }

    /**
     * 确认扫码支付
     *
     * @param clientData 二维码内容
     */
    public void confirmQrCodePay(final String clientData, String qrCodeSrc) {
        if (!TextUtils.isEmpty(clientData) && !TextUtils.isEmpty(qrCodeSrc)) {
            // "2" fills the event-origin position that EventManager fills with the stored
            // eventFrom; the response is discarded.
            new ConfirmEventTask(clientData, qrCodeSrc, "2", new ApiCallback<StatusResult>() {

                @Override
                public void onResult(final ApiResponse<StatusResult> response) {
                }
            }).execute();
        }
    }

    /**
     * 屏蔽接收到的推送,由游戏自身处理它
     */
    public void disableAutoPcOrderConfirmAlert(boolean disableNotify) {
        // When true, EventManager calls notifyGameEventReached instead of showing the dialog, and
        // the game later calls showPcOrderConfirmAlert.
        Config.getInstance().setNotifyGameMode(disableNotify);
    }

    public void doPullEvent() {
        Logger2.debug("Enter doPullEvent");
        // A pull needs a non-empty account list and push enabled; otherwise nothing is sent.
        List<String> accountList = Config.getInstance().getAccountList();
        if (accountList == null || accountList.isEmpty()) {
            Logger2.debug("user list empty, doPullEvent ignore");
            return;
        }

        boolean ngpushEnabled = Config.getInstance().isNgPushEnabled();
        if (!ngpushEnabled) {
            Logger2.debug("ngpush_enabled is false, doPullEvent is ignore");
            return;
        }

        new PullEventTask(accountList, new ApiCallback<PushEventResult>() {
            @Override
            public void onResult(ApiResponse<PushEventResult> response) {
                if (response.success && response.data != null) {
                    // A success with no data is ignored.
                    boolean replyGeted = response.data.ngpushEnabled;
                    // The server's reply overrides the local switch. A false value also blocks
                    // later pulls and token uploads until setNgPushEnabled turns it back on.
                    Config.getInstance().setNgPushEnabled(replyGeted);
                    if (!replyGeted) {
                        return;
                    }
                    PushEventResult result = response.data;
                    if (result != null && !TextUtils.isEmpty(result.eventId)) {
                        EventManager.getInstance().addEvent(result.eventId, "4");
                    }
                }
            }
        }).execute();
    }

    /**
     * 获取二维码业务相关信息
     */
    public void getQrCodeInfo(String clientData, final ConfirmApiCallback callback) {
        // callback is never null-checked. A success other than type 0 with info is reported as a
        // failure.
        QrCodeRequest request = new QrCodeRequest(clientData, 1);
        new QrCodeInfoTask(request, new ApiCallback<QrCodeResult>() {
            @Override
            public void onResult(ApiResponse<QrCodeResult> response) {
                // Success is reported only for type 0 with non-null info. Every other outcome goes
                // to onFailed with the response's own code and message, even for a successful
                // response.
                if (response.success) {
                    if (response.data == null) {
                        callback.onFailed(response.code, response.message);
                    } else if (response.data.qrCodeType == 0 && response.data.qrCodeInfo != null) {
                        callback.onSuccess(response.data.qrCodeInfo);
                    } else {
                        callback.onFailed(response.code, response.message);
                    }
                } else {
                    callback.onFailed(response.code, response.message);
                }
            }
        }).execute();
    }

    public void init(Activity activity, String gameId, String deviceId, String mpaySdkVersion, ConfirmCallback callback) {
        Logger2.debug(String.format("Enter init %s, %s", gameId, deviceId));
        if (initialized) {
            Logger2.debug("ConfirmApi has inited, reset Confirm SDK");
            // Resetting first removes the earlier listener, so the addObserver below never
            // registers it twice.
            resetConfirmSdk();
        }
        initialized = true;
        this.activity = activity;
        this.callback = callback;
        // Config is initialised before EventManager gets the activity and callback, so Config is
        // ready before EventManager is given anything to act on.
        Config.getInstance().init(activity, gameId, deviceId, mpaySdkVersion);
        EventManager eventManager = EventManager.getInstance();
        // A repeat init only logs; the fields below are simply overwritten.
        if (eventManager.initialized) {
            Logger2.debug("EventManager has inited, reinit");
        }
        eventManager.initialized = true;
        eventManager.activity = activity;
        eventManager.callback = callback;
        ForegroundObserver.addObserver(eventListener);
        // The upload runs only when the stored flag says no earlier upload has succeeded.
        if (!AccountStore.getInstance().hasNgTokenUpload(this.activity)) {
            doNgTokenUpdate();
        }
    }

    public void setNgPushEnabled(boolean ngPushEnabled) {
        Config.getInstance().setNgPushEnabled(ngPushEnabled);
    }

    /**
     * 缺省状态下，接收到推送时由SDK代码展示二维码确认支付窗口，游戏可以通过调用此方法手动展示
     * 条件：notifyGameMode为true时，才展示窗口
     */
    public void showPcOrderConfirmAlert() {
        EventManager eventManager = EventManager.getInstance();
        Logger2.debug("Enter gameNotifyShowDialog");
        String message;
        // The dialog is shown only in notify-game mode with no active dialog; either other case
        // logs a warning and does nothing.
        if (Config.getInstance().isNotifyGameMode()) {
            if (!eventManager.hasActiveDialog()) {
                eventManager.showNextEvent();
                return;
            }
            message = "dialog is showing, gameNotifyShowDialog ignore";
        } else {
            message = "not notify game mode, gameNotifyShowDialog ignore";
        }
        Logger2.warn(message);
    }

    public void updateAccountList(List<String> list) {
        if (list == null) {
            return;
        }
        Logger2.debug("Enter updateAccountList, list = " + list);
        // Only the first 50 accounts are kept; subList is a view backed by the caller's list.
        if (list.size() > 50) {
            list = list.subList(0, 50);
        }

        // The return value only chooses the log line; nothing else reacts to a change.
        boolean changed = Config.getInstance().setAccountList(list);
        if (changed) {
            Logger2.debug("updateAccountList success changed");
        } else {
            Logger2.debug("updateAccountList don't change, ignore");
        }
    }


    public void updateDeviceId(String deviceId) {
        Logger2.debug(String.format("Enter updateDeviceId: %s", deviceId));
        boolean changed = Config.getInstance().updateDeviceId(deviceId);
        // A changed device id re-uploads only if no upload is recorded; activity is null before
        // init.
        if (changed && !AccountStore.getInstance().hasNgTokenUpload(activity)) {
            doNgTokenUpdate();
        }
    }

    public void updateNgToken(String ngToken) {
        Logger2.debug(String.format("Enter updateNgToken: %s", ngToken));
        // An unchanged token is skipped. A changed token always triggers doNgTokenUpdate, which
        // first clears the uploaded flag.
        boolean changed = Config.getInstance().setNgToken(ngToken);
        if (changed) {
            doNgTokenUpdate();
        } else {
            Logger2.debug("updateNgToken don't change, ignore");
        }

    }
}
