package com.privilin.hmcp.rtc.widgets;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.CommonPayloadData;
import com.privilin.hmcp.beans.CommonPayloadDataQueues;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PauseServicePayloadData;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StateChangePayloadData;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnRequestAliveListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Turns SaaS websocket messages into player state changes, UI messages (UiMessageSend codes),
 * scene reports and analytics events, branching on the "operation" field of type-2 messages.
 */
public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    private OnContronListener mOnContronListener;
    public int curCloudServiceState;

    private long startPlayTime;
    public boolean isGetCloudServiceSuccess;
    private String promptMsg;

    private OnLivingListener mOnLivingListener;

    private int currentNetType;

    private boolean SASS_SERVER_MAINTENANCE;
    private boolean isExchangeControl;

    /**
     * Parses one websocket message and acts on it. An empty message, or any exception thrown while
     * handling one, is reported as event 12230 and otherwise dropped, so no failure here reaches
     * the caller.
     */
    @Override
    public void handleMessage(String messageJson) {
        if (TextUtils.isEmpty(messageJson)) {
            ReportBaseError reportBaseError = new ReportBaseError("-1000", "empty");
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(reportBaseError));
            return;
        }
        try {
            com.privilin.hmcp.beans.Message message = JSON.parseObject(messageJson, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + messageJson);

            // Only type 2 carries an operation payload. Every other type is logged as event 12054
            // with kind "1" and passed to the application unchanged.
            if (message.type != 2) {
                ReportSaasWSMessage reportSaasWSMessage = new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(message.payload));
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(reportSaasWSMessage));

                forwardMessageToApplication(message);
                return;
            }

            String data = message.payload;
            com.alibaba.fastjson.JSONObject obj = JSON.parseObject(data);
            // A type-2 payload without an "operation" key is dropped silently and produces no
            // analytics event.
            if (!obj.containsKey("operation")) return;
            Integer operation = obj.getInteger("operation");
            String errorCode = obj.getString("errorCode");
            String msg = obj.getString("msg");
            String errorMsg = obj.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);

            // Kind "2" events record the operation number next to the Base64 payload, so each
            // operation can be told apart in the reports.
            ReportSaasWSMessage reportSaasWSMessage = new ReportSaasWSMessage("2", operation + "", StringUtils.encodeToBase64String(data));
            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(reportSaasWSMessage));
            switch (operation) {
                case 5: // 拉流信息
                {
                    LogUtils.d(TAG, "=OperationStream==receive op5");
                    if (cloudPlayInfo != null) {
                        cloudPlayInfo.isGetOperationFiveSuccess = true;
                    } else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetOperationFiveSuccess");
                    }
                    // Once this is set, a later op62 (op4.5) is ignored, so the early pre-stream
                    // can never restart after the real stream address has arrived.
                    isOperationStreamUrlReceived = true;
                }
                // falls through to the stream handling shared with op55
                case 55: {
                    if (mDownloadTaskProxy != null) {
                        boolean g3Pause = mDownloadTaskProxy.checkHangUpData();
                        DownloadMode mode = mDownloadTaskProxy.getMode();
                        // When the download proxy holds hang-up data in DOWNLOAD_ONLY mode, the
                        // connect state drops back to 0 so that playPreparation further down runs
                        // again for this stream.
                        if (g3Pause && mode != null && mode == DownloadMode.DOWNLOAD_ONLY) {
                            curConnectState = 0;
                        }
                    }
                    mPlayerState = 0;

                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    // This object is filled before currentApkType is set to 2 below. The UI
                    // message 14 sent at the end therefore carries the value from before this op5.
                    // For example, 1 stays 1 on the first stream.
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);

                    PlayStreamPayload playStreamPayload_addid = JSON.parseObject(data, PlayStreamPayload.class);
                    if (playStreamPayload_addid != null && playStreamPayload_addid.data != null) {
                        CountlyUtil.recordEvent("12242", "receive op5, reconnectStream = " + playStreamPayload_addid.data.reconnectStream);
                        // A reconnect rebuilds the player first and skips the video and sound
                        // start-up further down, which only runs on a fresh stream.
                        if (playStreamPayload_addid.data.reconnectStream) {
                            isReconnectStream = true;
                            LogUtils.d(TAG, "reconnectStream call rePreparation() =OperationStream");
                            rePreparation();
                        }
                        // A valid RTC payload stops the pending timer, such as the first-frame
                        // timeout started for op4.5.
                        if (isRtcValidate(playStreamPayload_addid)) {
                            cleanTimer();
                        }
                        boolean getContronSuccess = false;
                        // Only op55, the control exchange result, reads "code". A value of 0 means
                        // success, and any other value shows the pin-code error text instead of
                        // the server message.
                        if (operation == 55) {
                            int Con_code = obj.getInteger("code");
                            if (Con_code == 0) {
                                getContronSuccess = true;
                            }
                            if (getContronSuccess) {
                                CountlyUtil.recordEvent("13313");
                                getContronResult(getContronSuccess, msg);
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                getContronResult(getContronSuccess, ResourceManager.getString(R.string.pin_code_error));
                            }
                            // Both op55 outcomes report cloud service state 2.
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            PlayStreamPayloadData data1 = playStreamPayload_addid.data;
                            if (data1 != null) {
                                ResolutionInfo resolutionInfo = data1.resolutionInfo;
                                if (resolutionInfo != null) {
                                    // The resolution picked by the server becomes the current one,
                                    // and the list is rebuilt around its id.
                                    currenteResolutionID = resolutionInfo.id;
                                    setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload_addid.data.resolutionInfo.id, false);
                                }
                            }
                        }
                        if (!playStreamPayload_addid.data.reconnectStream) {
                            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
                            // Sound stays off if the user has muted audio. Video is turned on in
                            // either case.
                            if (!isAudioMute)
                                turnOnSound();
                            CountlyUtil.recordEvent("13063", "receive op5, turn on video");
                            if (cloudPlayInfo != null) {
                                cloudPlayInfo.isTurnOnVideoSuccess = true;
                            } else {
                                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                            }
                            turnOnVideo();
                            currentApkType = 2;
                            // The start-play callback (UI message 2) is sent at most once while
                            // isStartPlayCallBack stays true.
                            if (!isStartPlayCallBack) {
                                UiMessageSend(2, "");
                                isStartPlayCallBack = true;
                            }
                            // If the first frame came before this message, first-frame arrival is
                            // reported here. cloudPlayInfo recording must be disabled before it is
                            // reset, so no entry is written after it is cleared.
                            if (isFirstFrameArrived) {
                                LogUtils.d(TAG, "=OperationStream==isFirstFrameArrived is true, firstFrameArrival");
                                CountlyUtil.recordEvent("12045");
                                SendSceneState.firstFrameArrival(getContext(), mListener);
                                UiMessageSend(102, "");
                                if (cloudPlayInfo != null) {
                                    cloudPlayInfo.disable();// 1）拉流完成，停止记录；
                                    cloudPlayInfo.reset();// 2）清空记录；
                                } else {
                                    LogUtils.d(TAG, "cloudPlayInfo == null,can't disable and reset");
                                }
                            }
                        }
                        LogUtils.e(TAG, "OperationStream--OPERATION_STREAM_URL---5===" + curConnectState + "  " + currentApkType);
                        PlayStreamPayloadData data1 = playStreamPayload_addid.data;
                        // Preparation runs only while the connect state is 0, so a stream that is
                        // already connected is not prepared twice.
                        if (data1 != null && curConnectState == 0) {
                            playPreparation(2, data1);
                        }
                        UiMessageSend(14, object.toString());
                    }
                    break;
                }
                case 1: // OPERATION_INTERVAL_TIME
                {
                    SendSceneState.startWait(getContext(), mListener);
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        String timeFramePrompt = getIntervalTimePrompt(commonPayload, errorMsg);

                        // State -3 marks the interval-time wait. Scene 1 is added and the timer
                        // cleared before the prompt goes to the UI.
                        mPlayerState = -3;
                        addScene(1L);
                        cleanTimer();
                        object = new JSONObject();
                        object.put("message", timeFramePrompt);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        List<CommonPayloadDataQueues> queuesArray = commonPayload.data.queues;
                        // "queues" holds either the queue list as a JSON string or an empty list,
                        // so the UI always finds the key.
                        if (queuesArray != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesArray));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(13, object.toString());
                    }
                }
                break;
                case 2: // no operation for too long
                {
                    // No operation for too long: the session is released with error callback type
                    // 11 and its state is reset.
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg);
                    object = callbackHmcpError(errorCallback, 11);
                    release(object.toString());
                    resetState();
                    // Elapsed play time in whole seconds, for example 125500 ms since start gives
                    // 125.
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_no_operation));
                }
                break;
                case 10: // 云实例正在初始化
                {
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---" + operation);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    // Clearing the current resolution while the instance starts up means the next
                    // stream sets it again.
                    mCurResolution = null;
                    break;
                }
                case 9: // 云实例申请中
                {
                    addScene(1L);
                    mPlayerState = 4;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                    UiMessageSend(16, promptMsg);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                }
                case 11: {
                    mPlayerState = 0;
                    UiMessageSend(8, "");
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                }
                break;
                case 6:  //排队
                {
                    SendSceneState.needWait(getContext(), mListener);
                    removeScene(1L);
                    // State 0 during queueing becomes -2 only once a queue payload has been parsed
                    // and sent as UI message 7.
                    mPlayerState = 0;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        String queuePrompt = getQueuePrompt(commonPayload);

                        object = new JSONObject();
                        object.put("message", queuePrompt);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        CommonPayloadData payloadData = commonPayload.data;
                        List<CommonPayloadDataQueues> queuesArray = payloadData.queues;
                        if (queuesArray != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesArray));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(7, object.toString());
                        mPlayerState = -2;
                    }
                }
                break;
                //用户排队人数过多
                case 7: {
                    removeScene(1L);
                    // Too many users queued: state 4, queue info goes to the UI as message 10,
                    // then the websocket is closed. The UI message is sent before the disconnect.
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    String toast_wait_tooMany = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", toast_wait_tooMany);
                    CommonPayloadData payloadData = commonPayload.data;
                    if (payloadData != null && payloadData.queues != null) {
                        List<CommonPayloadDataQueues> queuesArray = payloadData.queues;
                        object.putOpt("queues", JSON.toJSONString(queuesArray));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    UiMessageSend(10, object.toString());
                    disconnectWebSocket();
                }
                break;
                case 8: {
                    // Op8 reports cloud state 2, cancels the token refresh task and stops
                    // playback.
                    curCloudServiceState = 2;
                    CloudStateSend(curCloudServiceState);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;
                }
                case 22: // forced offline
                {
                    // Forced offline and same-game-elsewhere both set state 5 and release, with
                    // error types 24 and 27. The server message is used when present, otherwise
                    // the meta text.
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg);
                    object = callbackHmcpError(errorCallback, 24);
                    release(object.toString());
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_token_expire));
                }
                break;
                case 21: // same game opened elsewhere
                {
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg);
                    object = callbackHmcpError(errorCallback, 27);
                    release(object.toString());
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_multi_inst));
                }
                break;
                case 4: // game over
                {
                    PlayStreamPayload timeout_playStreamPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData data_normal_exit = timeout_playStreamPayload.data;
                    if (data_normal_exit != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", data_normal_exit.finishByServer);
                        object.put("finishTip", data_normal_exit.finishTip);
                        UiMessageSend(15, object.toString());
                        // "status" and "errorCode" are added only after UI message 15 is sent. The
                        // UI message lacks them, and only the release payload carries them.
                        if (data_normal_exit.finishByServer) {
                            mPlayerState = 5;
                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            release(object.toString());
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_time_limit));
                        } else {
                            // Game over without finishByServer only reports a timeout scene and
                            // keeps the session.
                            sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                        }
                    }
                    break;
                }
                case 14:  // SaaS 即将停服
                {
                    PauseServicePayload pauseServicePayload = JSON.parseObject(data, PauseServicePayload.class);
                    object = new JSONObject();
                    String timeStr = "";
                    if (pauseServicePayload != null && pauseServicePayload.data != null) {
                        timeStr = pauseServicePayload.data.timeStr;
                    }
                    // While playing (state 3), the notice uses the time-formatted toast and the
                    // state is left alone. In any other state, the generic stop tip is shown and
                    // the state moves to 4.
                    if (mPlayerState == 3) {
                        String tips_saas_ready_to_stop = getMetaInfoByKey("toast_saas_ready_to_stop", timeStr);
                        object.put("errorMessage", tips_saas_ready_to_stop);
                        UiMessageSend(17, object.toString());
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(17, object.toString());
                        mPlayerState = 4;
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    break;
                }
                case 15: // SaaS 停服提示
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object = new JSONObject();
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(18, object.toString());
                    // Same rule as op14: a playing session keeps state 3 and sends no maintenance
                    // scene.
                    if (mPlayerState != 3) {
                        mPlayerState = 4;
                        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;
                case 16: { // SaaS 已停服维护
                    // The maintenance flag is set even when the payload has no data. Playback is
                    // stopped only when the end-time text is present.
                    SASS_SERVER_MAINTENANCE = true;
                    StopServicePayload stopServicePayload = JSON.parseObject(data, StopServicePayload.class);
                    if (stopServicePayload != null && stopServicePayload.data != null) {
                        String tips_saas_stopped = getMetaInfoByKey("tips_saas_already_stopped");
                        // The end-time text is put into the meta template before the server
                        // message is given priority over it.
                        String preTips = StringUtils.replaceString(tips_saas_stopped, stopServicePayload.data.endTimeText);
                        promptMsg = chooseMsg(errorMsg, preTips);

                        mPlayerState = 4;
                        UiMessageSend(19, promptMsg);
                        stopPlay();
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
                    break;
                }
                case 100:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                case 13:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;
                case 12:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                case 35: { // count down
                    PlayStreamPayload countDownWorkResult = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = countDownWorkResult.data;
                    if (playStreamPayloadData != null) {
                        object = new JSONObject();
                        object.put("ahead", playStreamPayloadData.ahead);
                        object.put("countDown", playStreamPayloadData.countDown);
                        object.put("formatter", playStreamPayloadData.formatter);
                        object.put("type", playStreamPayloadData.type);
                        UiMessageSend(30, object.toString());
                    }
                }
                break;
                case 36: { // playing time tip
                    PlayStreamPayload playingTimeBroadCast = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = playingTimeBroadCast.data;
                    if (playStreamPayloadData != null) {
                        if (!TextUtils.isEmpty(playStreamPayloadData.tip)) {
                            object = new JSONObject();
                            object.put("tip", playStreamPayloadData.tip);
                            UiMessageSend(31, object.toString());
                        }
                    }
                }
                break;
                case 57: { // exchange control
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload playStreamPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    if (isRtcValidate(playStreamPayload)) {
                        // A restore of false means control was taken over. A restore of true means
                        // control came back, which also returns the state to 3.
                        if (!playStreamPayload.data.restore) {
                            isExchangeControl = true;
                            CountlyUtil.recordEvent("13321");
                            SendSceneState.exchangeControlSuccess(getContext(), mListener);
                        } else {
                            isExchangeControl = false;
                            CountlyUtil.recordEvent("13323");
                            SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                            mPlayerState = 3;
                        }
                        curCloudServiceState = 2;
                        CloudStateSend(curCloudServiceState);

                        PlayStreamPayloadData data1 = playStreamPayload.data;
                        if (data1 != null) {
                            ResolutionInfo resolutionInfo = data1.resolutionInfo;
                            if (resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                            }
                        }
                        if (playStreamPayload.data != null) {
                            // The old session is released and its socket.io link closed before
                            // preparing the new stream, so the two never run at the same time.
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, playStreamPayload.data);
                        }
                        UiMessageSend(14, object.toString());
                    } else {
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            if (!playStreamPayload.data.restore) {
                                CountlyUtil.recordEvent("13322");
                                SendSceneState.exchangeControlFail(getContext(), mListener);
                            } else {
                                CountlyUtil.recordEvent("13324");
                                SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                            }
                        } else {
                            CountlyUtil.recordEvent("13317");
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        }
                        // Every failed exchange leaves the player in state 3.
                        mPlayerState = 3;
                    }
                    break;
                }
                case 58: { // state change reason
                    StateChangePayload stateChangePayload = JSON.parseObject(data, StateChangePayload.class);
                    String stateChangeReason = "";
                    StateChangePayloadData stateChangeData = stateChangePayload.data;
                    if (stateChangeData != null) {
                        stateChangeReason = stateChangeData.stateChangeReason;
                    }
                    JSONObject reasonObject = new JSONObject();
                    reasonObject.put("errorCode", errorCode);
                    reasonObject.put("errorMsg", errorMsg);
                    reasonObject.put("stateChangeReason", stateChangeReason);
                    // Error code, message and reason go out as one JSON string, and the reason is
                    // empty when the payload has no data.
                    doStateChangeReason(reasonObject.toString());
                    break;
                }
                case 18: {
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                }
                break;
                case 19: {
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                }
                break;
                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 3:
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 40:// 因为长时间无操作，客户端将中断连接
                {
                    PlayStreamPayload noInputTimeOutPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = noInputTimeOutPayload.data;
                    if (playStreamPayloadData != null) {
                        object = new JSONObject();
                        object.put("noInputRemainingTime", playStreamPayloadData.ahead);
                        String tips_reminder_no_input = getMetaInfoByKey("toast_reminder_no_input");
                        // "ahead" is both the raw remaining time and the value put into the
                        // no-input reminder template.
                        tips_reminder_no_input = StringUtils.replaceString(tips_reminder_no_input, playStreamPayloadData.ahead + "");
                        object.put("message", tips_reminder_no_input);
                    }
                    UiMessageSend(36, object.toString());
                    break;
                }
                case 37: { // playing time
                    // The playing time is forwarded only while isShowTime is set.
                    if (isShowTime) {
                        PlayStreamPayload playingTimeUpdatePayload = JSON.parseObject(data, PlayStreamPayload.class);
                        PlayStreamPayloadData cloudReconnectStructureData = playingTimeUpdatePayload.data;
                        if (cloudReconnectStructureData != null) {
                            object = new JSONObject();
                            object.put("playingTime", cloudReconnectStructureData.playingTime);
                            UiMessageSend(32, object.toString());
                        }
                    }
                    break;
                }
                case 41: // keep-alive request result
                {
                    com.alibaba.fastjson.JSONObject jsonData = JSON.parseObject(data);
                    KeepAlivePayload keepAlivePayload = jsonData.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13319", "mRequestKeepAliveListener = null");
                        // Without a listener the result is dropped and only event 13319 is
                        // recorded. The return ends handling of the whole message.
                        return;
                    }
                    if (keepAlivePayload == null) {
                        mRequestKeepAliveListener.onRequestAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    boolean flag = keepAlivePayload.flag;
                    mRequestKeepAliveListener.onRequestAliveResult(flag, !flag ? "request keepAlive failed" : "");
                    // A result has arrived, so the keep-alive timeout callback is removed.
                    if (mRequestAliveTimer != null)
                        removeCallbacks(mRequestAliveTimer);
                    if (!keepAlivePayload.flag) {
                        CountlyUtil.recordEvent("13319", "keep-alive flag is false");
                    }
                    break;
                }
                case 43: { // stop keep-alive result
                    com.alibaba.fastjson.JSONObject jsonData = JSON.parseObject(data);
                    KeepAlivePayload keepAlivePayload = jsonData.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13326", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (keepAlivePayload == null) {
                        mRequestKeepAliveListener.onStopAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    boolean flag = keepAlivePayload.flag;
                    mRequestKeepAliveListener.onStopAliveResult(flag, !flag ? "stop keepAlive failed" : "");
                    if (mStopAliveTimer != null)
                        removeCallbacks(mStopAliveTimer);
                    if (!keepAlivePayload.flag) {
                        CountlyUtil.recordEvent("13326", "stop-alive flag is false");
                    }
                    break;
                }
                case 42: { // keep-alive time up
                    keepAliveTimeUp(message);
                    if (mRequestKeepAliveListener != null) {
                        mRequestKeepAliveListener.onKeepAliveTimeUp();
                    }
                    break;
                }
                case 51: { // living start
                    int code = obj.getInteger("code");
                    // For op51, op52 and op53, a code of 0 is success and any other code reports
                    // the error code.
                    boolean flag = code == 0;
                    if (flag) {
                        CountlyUtil.recordEvent("13302");
                    } else {
                        CountlyUtil.recordEvent("13303", errorCode);
                    }
                    if (mOnLivingListener != null) {
                        mOnLivingListener.start(flag, errorMsg);
                    }
                    break;
                }
                case 53: { // living stop
                    int code = obj.getInteger("code");
                    boolean flag = code == 0;
                    if (flag) {
                        CountlyUtil.recordEvent("13305");
                    } else {
                        CountlyUtil.recordEvent("13306", errorCode);
                    }
                    if (mOnLivingListener != null) {
                        mOnLivingListener.stop(flag, errorMsg);
                    }
                    break;
                }
                case 52: { // pin code
                    int code = obj.getInteger("code");
                    boolean flag = code == 0;
                    String masterId = "";
                    String pin = "";
                    if (flag) {
                        CountlyUtil.recordEvent("13308");
                        // masterId and pin are read only on success. On failure the listener gets
                        // empty strings.
                        PlayStreamPayload playStreamPayload_addid = JSON.parseObject(data, PlayStreamPayload.class);
                        PlayStreamPayloadData playStreamPayloadData = playStreamPayload_addid.data;
                        masterId = playStreamPayloadData.masterId;
                        pin = playStreamPayloadData.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                    }
                    if (mOnContronListener != null)
                        mOnContronListener.pinCodeResult(flag, masterId, pin, errorMsg);
                    break;
                }
                case 54: { // control lost
                    CountlyUtil.recordEvent("13315");
                    PlayStreamPayload playStreamPayloadCL = JSON.parseObject(data, PlayStreamPayload.class);
                    controlLost(playStreamPayloadCL);
                    break;
                }
                case 62: // op4.5
                    LogUtils.d(TAG, "=OperationStream==receive op4.5");
                    CountlyUtil.recordEvent("12241", "receive op4.5");
                    // An op4.5 after op5 is logged and ignored. Otherwise the player prepares an
                    // early stream in mode 1 and starts the first-frame timer while it waits for
                    // op5.
                    if (isOperationStreamUrlReceived) {
                        LogUtils.d(TAG, "already receive op5, this op4.5 is untreated");
                        CountlyUtil.recordEvent("12054", "already receive op5, this op4.5 is untreated");
                    } else {
                        isOperationStreamUrlPreReceived = true;
                        PlayStreamPayload playStreamPayloadUpStream = JSON.parseObject(data, PlayStreamPayload.class);
                        if (playStreamPayloadUpStream != null && playStreamPayloadUpStream.data != null) {
                            rePreparation();
                            playPreparation(1, playStreamPayloadUpStream.data);
                        }
                        startTimer(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT, 3, "wait operation five");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            ReportBaseError reportBaseError = new ReportBaseError("-1000", e.getMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(reportBaseError));
        }
    }

}
