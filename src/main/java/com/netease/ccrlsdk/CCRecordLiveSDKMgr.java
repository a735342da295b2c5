package com.netease.ccrlsdk;

import android.content.Context;
import android.content.Intent;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.utils.sdkbridge.AudioSDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;
import com.netease.ccrlsdk.utils.sdkbridge.VideoSDKController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.mmkv.MMKV;

import meltefen.AppContextHolder;
import meltefen.CcUtils;
import meltefen.LiveTaskHolder;
import meltefen.ReLinkerLibLoader;
import meltefen.SDKController2;
import meltefen.SdkLifecycleImpl;
import meltefen.SdkInitTask;
import meltefen.TcpDestroyTask;

/**
 * The record-live SDK as the host game sees it: init with a LiveSDKInitConfig, control calls as
 * JSON through controllSDK, and SDK events back as JSON through the listener given to init.
 */
public class CCRecordLiveSDKMgr {

    public static final String TAG = "CCRecordLiveSDKMgr";

    /** Receives the SDK's events (SdkCallBackMsg JSON) for the host game. */
    public interface SDKEventListener {
        void onEvent(String json);
    }

    private static CCRecordLiveSDKMgr instance;

    public volatile boolean hasInit = false;

    public String loginToken = "";

    private LiveSDKInitConfig liveSdkInitConfig;

    private SDKEventListener eventListener;

    private String gameRoleInfo = "{}";

    public static synchronized CCRecordLiveSDKMgr getInstance() {
        if (instance == null) {
            instance = new CCRecordLiveSDKMgr();
        }
        return instance;
    }

    /**
     * Opens the SDK's settings store, keeps the config and listener and picks the controller of
     * the live type (voice or screen live), which opens that type's screens.
     */
    public synchronized void init(Context context, LiveSDKInitConfig config, SDKEventListener listener) {
        AppContextHolder.init(context);
        // The SDK's settings live in MMKV stores; its native library is loaded through ReLinker.
        MMKV.initialize(context, new ReLinkerLibLoader(context));
        liveSdkInitConfig = config;
        eventListener = listener;
        getCcSDKController().sdkController = config.liveType == SdkConstants.LIVE_TYPE_AUDIO
                ? new AudioSDKController() : new VideoSDKController();
        hasInit = true;
        // Login, logout notices and the screens' close reach the SDK through this.
        LiveTaskHolder.setDelegate(new SdkLifecycleImpl());
        // The start-up task runs off the main thread: the SDK follows the app's activities from
        // then on, and it sets up the log, the receivers, the link, auto login and crash handler.
        CcUtils.fromCallable(new SdkInitTask(context)).subscribe();
    }

    public boolean hasInitSDK() {
        return hasInit;
    }

    public LiveSDKInitConfig getLiveSdkInitConfig() {
        return liveSdkInitConfig;
    }

    public SDKController2 getCcSDKController() {
        return SDKController2.getInstance();
    }

    public boolean isUnisdkTargetTicketType(int ticketType) {
        return ticketType == LiveSDKInitConfig.TICKET_TYPE_UNISDK;
    }

    public String getGameRoleInfo() {
        return gameRoleInfo;
    }

    /**
     * Handles one call of the host game, {"func": name, ...}, and answers with the func and a
     * state ("1" done, "0" refused, with a reason). Calls the SDK's screens wait for go out as
     * an SdkControllEvent as well.
     */
    public String controllSDK(String json) {
        SdkControllEvent event = new SdkControllEvent().fromJson(json);
        String func = event.methodName;
        if (event.jsonObject == null || !SdkConstants.checkHasInterfaceMethodId(func)) {
            return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func == null ? "" : func)
                    .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                    .put(SdkConstants.REASON, "unknown call").build();
        }
        JSONObject params = event.jsonObject;
        CLog.i(TAG, "controllSDK " + json);
        if (!hasInit) {
            return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                    .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                    .put(SdkConstants.REASON, "sdk not init").build();
        }
        EventBus.getDefault().post(event);
        SDKController controller = getCcSDKController().sdkController;
        switch (func) {
            case SdkConstants.MethodId.UPADTE_TICKET_INFO:
                loginToken = params.optString("ticket", loginToken);
                liveSdkInitConfig.ticketType = params.optInt("ticketType", liveSdkInitConfig.ticketType);
                break;
            case SdkConstants.MethodId.SET_GAME_ROLE_INFO:
                JSONObject data = params.optJSONObject(SdkConstants.DATA);
                gameRoleInfo = data == null ? "{}" : data.toString();
                break;
            case SdkConstants.MethodId.OPEN_SDK:
                if (controller == null) {
                    return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                            .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                            .put(SdkConstants.REASON, "no live screens").build();
                }
                controller.openSDK(true);
                break;
            case SdkConstants.MethodId.CLOSE_SDK:
                if (controller != null) {
                    controller.openSDK(false);
                }
                break;
            case SdkConstants.MethodId.INTENT_WITH_OPEN_URL:
                // The real-name certify's return link (from_app, which Alipay opens) brings the
                // Zhima screen back, which then asks the certify's result.
                if (!params.optString("url").startsWith(CcUtils.getLiveSdkIntentScheme())) {
                    return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                            .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                            .put(SdkConstants.REASON, "not a live link").build();
                }
                Context app = AppContextHolder.getContext();
                app.startActivity(ZhimaAuthActivity.buildAuthResultIntent(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case SdkConstants.MethodId.GET_LIVE_INFO:
            case SdkConstants.MethodId.SET_ROOM_INFO:
                if (controller == null) {
                    return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                            .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                            .put(SdkConstants.REASON, "no live screens").build();
                }
                try {
                    return controller.controllSDK(params);
                } catch (JSONException e) {
                    CLog.w(TAG, "controllSDK error", e);
                    return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                            .put(SdkConstants.STATE, SdkConstants.RESULT_FAIL)
                            .put(SdkConstants.REASON, e.getMessage()).build();
                }
            default:
                break;
        }
        return SdkCallBackMsg.obtain().put(SdkConstants.FUNC, func)
                .put(SdkConstants.STATE, SdkConstants.RESULT_SUCCESS).build();
    }

    /** Hands an SDK event to the host game. */
    public void onEventCallBack(String json) {
        CLog.i(TAG, "onEventCallBack " + json);
        if (eventListener != null) {
            eventListener.onEvent(json);
        }
    }

    /** Drops the link, the pending requests and the controller; init may run again after. */
    public void destroy() {
        new TcpDestroyTask(getCcSDKController(), this).run();
    }
}
