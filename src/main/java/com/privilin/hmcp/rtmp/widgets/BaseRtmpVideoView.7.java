package com.privilin.hmcp.rtmp.widgets;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.CommonPayloadDataQueues;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Video view that drives an RTMP session from messages arriving on the service socket;
 * handleMessage turns each message into player state, callbacks and analytics events.
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public boolean isGetCloudServiceSuccess;
    public int curCloudServiceState;
    public String mVideoUrl;
    private String promptMsg;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private long startPlayTime;
    /**
     * Set to true only by operation 16 in this method and never cleared here.
     */
    private boolean SASS_SERVER_MAINTENANCE;
    private int currentNetType;
    private boolean isExchangeControl;

    @Override
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            ReportBaseError errMessage = new ReportBaseError("-1000", "empty");
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(errMessage));
            return;
        }
        try {
            Message ms = JSON.parseObject(message, Message.class);
            LogUtils.e(TAG, "handleMessage: " + message);

            // Only type 2 carries an operation code. Any other type is recorded and handed to the
            // application unchanged.
            int type = ms.type;
            String payload = "";
            if (type != 2) {
                ReportSaasWSMessage recordType = new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(ms.payload));
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(recordType));
                //非通知类型的socket，交给应用层处理
                forwardMessageToApplication(ms);
                return;
            }
            payload = ms.payload;
            com.alibaba.fastjson.JSONObject payloadObject = JSON.parseObject(payload);
            if (!payloadObject.containsKey("operation")) {
                return;
            }
            Integer operation = payloadObject.getInteger("operation");
            String errorCode = payloadObject.getString("errorCode");
            String serviceMessage = payloadObject.getString("msg");
            String errorMsg = payloadObject.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);
            CommonPayload commonPayload;
            PlayStreamPayload playStreamPayload;
            PlayStreamPayloadData playStreamPayloadData;
            List<CommonPayloadDataQueues> queuesList;
            // Every message with an operation is recorded before dispatch, so events are still
            // logged for codes the switch ignores.
            ReportSaasWSMessage recordOperByType = new ReportSaasWSMessage("" + ms.type, "" + operation, StringUtils.encodeToBase64String(ms.payload));
            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(recordOperByType));

            // Unboxing a null operation would throw here. containsKey only checks that the key
            // exists, so an explicit null value still reaches the catch block.
            switch (operation) {
                case 18:
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                    break;
                case 19:
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                    break;
                case 4:
                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    playStreamPayloadData = playStreamPayload.data;
                    if (playStreamPayloadData != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", playStreamPayloadData.finishByServer);
                        object.put("finishTip", playStreamPayloadData.finishTip);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(15, object.toString()));

                        if (playStreamPayloadData.finishByServer) {
                            mPlayerState = 5;
                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            // The status and errorCode keys are added after the 15 callback was
                            // sent, so only release sees them. Returning here skips the timeout
                            // scene.
                            release((object.toString()));
                            // Elapsed time is in whole seconds. For example, 125400 ms since
                            // startPlayTime gives 125.
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_time_limit));
                            return;
                        } else {
                            sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                        }
                    }
                    break;
                case 3:
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 2:
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg), 11);
                    release(object.toString());
                    resetState();
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_no_operation));
                    break;
                case 21:
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    // Unlike the neighbouring cases, this one reuses whatever object the last
                    // message left in the field and does not build a new one. The error callback
                    // is sent after release.
                    release(object.toString());
                    callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 27);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_multi_inst));
                    break;
                case 22:
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 24);
                    release((object.toString()));
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_token_expire));
                    break;
                case 8:
                    curCloudServiceState = 2;
                    CloudStateSend(curCloudServiceState);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;
                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                // Setting this flag makes any later op62 be ignored, so op5 wins over an op62 that
                // arrives out of order.
                case 5:
                    LogUtils.d(TAG, "=OperationStream==receive op5");
                    isOperationStreamUrlReceived = true;
                    // op5 shares the stream handling below with op55
                case 55:
                    DownloadMode downloadMode = null;
                    if (null != mDownloadTaskProxy) {
                        boolean isHangUpData = mDownloadTaskProxy.checkHangUpData();
                        downloadMode = mDownloadTaskProxy.getMode();
                        // A hang-up in download-only mode forces curConnectState to 0, which lets
                        // playPreparation run further down.
                        if (isHangUpData && downloadMode != null && downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                            curConnectState = 0;
                        }
                    }
                    // Player state is set before the payload is parsed, so a payload with no data
                    // still leaves the player in state 0 and skips the 14 callback.
                    mPlayerState = 0;

                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    cleanTimer();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);

                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    if (null != playStreamPayload && playStreamPayload.data != null) {
                        String args = "receive op5, reconnectStream = " + playStreamPayload.data.reconnectStream;
                        CountlyUtil.recordEvent("12242", args);
                        if (playStreamPayload.data.reconnectStream) {
                            LogUtils.d(TAG, "reconnectStream call rePreparation() =OperationStream");
                            rePreparation();
                        }
                        if (operation == 55) {
                            // The check code == 0 unboxes an Integer, so a missing code throws and
                            // is caught by the outer handler.
                            boolean isSuccess = (payloadObject.getInteger("code") == 0);
                            if (isSuccess) {
                                CountlyUtil.recordEvent("13313");
                                getContronResult(isSuccess, serviceMessage);
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                getContronResult(isSuccess, getString(R.string.pin_code_error));
                            }
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);

                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                currenteResolutionID = playStreamPayload.data.resolutionInfo.id;
                                // 刷新分辨率
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                            }
                        }

                        // The first stream URL switches apkType from 1 to 2. The sound and video
                        // turn-on and the first-frame callback therefore run only once per switch.
                        if (currentApkType == 1) {
                            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
                            if (!isAudioMute) {
                                turnOnSound();
                            }
                            turnOnVideo();
                            CountlyUtil.recordEvent("13063", "receive op5, turn on video");
                            currentApkType = 2;
                            if (isFirstFrameArrived) {
                                LogUtils.d(TAG, "=OperationStream==isFirstFrameArrived is true, firstFrameArrival");
                                CountlyUtil.recordEvent("12045");
                                SendSceneState.firstFrameArrival(getContext(), mListener);
                                UiMessageSend(StatusCallbackUtil.getCallbackData(102, ""));
                            }
                        }
                        LogUtils.e(TAG, "OperationStream--OPERATION_STREAM_URL---5===" + curConnectState + "  " + currentApkType);
                        if (null != playStreamPayload.data) {
                            // Preparation runs only while not connected, so a repeated op5 does
                            // not restart a stream that is already playing.
                            if (curConnectState == 0)
                                playPreparation(2, playStreamPayload.data);
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(14, object.toString()));
                    }
                    break;
                case 45:
                    // Returns with no ping or trace when there is no video URL, since the trace
                    // route needs one.
                    if (TextUtils.isEmpty(mVideoUrl))
                        return;
                    PlayStreamPayload traceRoutePayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData traceRoutePayloadData = traceRoutePayload.data;
                    int traceTime = 0;
                    String domainTrace = "";
                    int pingTime = 0;
                    int size = 0;
                    if (traceRoutePayloadData != null) {
                        traceTime = traceRoutePayloadData.traceTimes;
                        domainTrace = traceRoutePayloadData.host;
                        pingTime = traceRoutePayloadData.pingTimes;
                        size = traceRoutePayloadData.pingSize;
                    }
                    HmcpManager.getInstance().doNetPing(domainTrace, pingTime, size, null);
                    HmcpManager.getInstance().doTraceRoute(mAppContext, mVideoUrl, traceTime, null);
                    break;
                case 9:
                    addScene(1L);
                    mPlayerState = 4;
                    UiMessageSend(StatusCallbackUtil.getCallbackData(16, promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"))));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 1:
                    SendSceneState.startWait(getContext(), mListener);
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        String waitStr = getIntervalTimePrompt(commonPayload, errorMsg);
                        // State -3 marks the interval wait; op6 moves to -2 once its queue
                        // callback has been sent.
                        mPlayerState = -3;
                        addScene(1L);
                        cleanTimer();
                        object = new JSONObject();
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("message", waitStr);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        object.put("timeStr", commonPayload.data.timeStr);
                        List<CommonPayloadDataQueues> queues = commonPayload.data.queues;
                        if (queues != null) {
                            // When queues exist they are put as a JSON string, otherwise as an
                            // empty list, so the value type differs between the two branches.
                            object.putOpt("queues", JSON.toJSONString(queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(13, object.toString()));
                    }
                    break;
                case 6:
                    SendSceneState.needWait(getContext(), mListener);
                    removeScene(1L);

                    mPlayerState = 0;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    String queueWait = "";
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        queueWait = getQueuePrompt(commonPayload);
                        object = new JSONObject();
                        object.put("message", queueWait);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        queuesList = commonPayload.data.queues;
                        if (queuesList != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesList));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(7, object.toString()));
                        mPlayerState = -2;
                    }
                    break;
                case 7:
                    removeScene(1L);

                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    queueWait = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", queueWait);
                    // No null check on commonPayload itself. A payload that parses to null throws
                    // here, after cleanTimer has already run.
                    if (null != commonPayload.data && null != (queuesList = commonPayload.data.queues)) {
                        object.putOpt("queues", JSON.toJSONString(queuesList));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    UiMessageSend(StatusCallbackUtil.getCallbackData(10, object.toString()));
                    disconnectWebSocket();
                    break;
                case 10:
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---" + operation);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 11:
                    mPlayerState = 0;

                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 12:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                case 13:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;
                case 14:
                    PauseServicePayload pauseServicePayload = JSON.parseObject(payload, PauseServicePayload.class);
                    String endTime = "";
                    if (pauseServicePayload != null && pauseServicePayload.data != null)
                        endTime = pauseServicePayload.data.timeStr;

                    object = new JSONObject();
                    // State 3 gets the ready-to-stop text filled with the end time and keeps its
                    // state. Any other state gets the generic text and moves to 4.
                    if (mPlayerState == 3) {
                        String readyToStopPrompt = getMetaInfoByKey("toast_saas_ready_to_stop", endTime);
                        object.put("errorMessage", readyToStopPrompt);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(17, object.toString()));
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(17, object.toString()));
                        mPlayerState = 4;
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    break;
                case 15://提前通知机器需要维护
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object = new JSONObject();
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(StatusCallbackUtil.getCallbackData(18, object.toString()));
                    // A player in state 3 keeps playing and gets no scene message. Only the
                    // callback 18 is sent.
                    if (mPlayerState != 3) {
                        mPlayerState = 4;
                        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;
                case 16://正式进入维护 （已经停服）
                    SASS_SERVER_MAINTENANCE = true;
                    StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                    if (stopServicePayload != null && stopServicePayload.data != null) {
                        promptMsg = StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), stopServicePayload.data.endTimeText);
                        promptMsg = chooseMsg(errorMsg, promptMsg);
                        mPlayerState = 4;
                        UiMessageSend(StatusCallbackUtil.getCallbackData(19, promptMsg));
                        stopPlay();
                    }

                    // The maintenance scene is sent even when the payload has no data and stopPlay
                    // was skipped.
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
                    break;
                case 62:
                    LogUtils.d(TAG, "=OperationStream==receive op4.5");
                    CountlyUtil.recordEvent("12241", "receive op4.5");
                    // op62 prepares the stream ahead of op5. A timer waits for op5 with the
                    // first-frame timeout used as both delay and period.
                    if (isOperationStreamUrlReceived) {
                        String notice = "already receive op5, this op4.5 is untreated";
                        LogUtils.d(TAG, notice);
                        CountlyUtil.recordEvent("12054", notice);
                        return;
                    }
                    isOperationStreamUrlPreReceived = true;
                    PlayStreamPayload exchangeControlPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    if (exchangeControlPayload != null && exchangeControlPayload.data != null) {
                        rePreparation();
                        playPreparation(1, exchangeControlPayload.data);
                    }
                    long timerDelay = Constants.FIRST_FRAME_TIMEOUT;
                    startTimer(timerDelay, timerDelay, 3, "wait operation five");
                    break;
                case 35:
                    PlayStreamPayload startGamePayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData startGameDatal = startGamePayload.data;
                    if (startGameDatal != null) {
                        object = new JSONObject();
                        object.put("ahead", startGameDatal.ahead);
                        object.put("countDown", startGameDatal.countDown);
                        object.put("formatter", startGameDatal.formatter);
                        object.put("type", startGameDatal.type);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(30, object.toString()));
                    }
                    break;
                case 36:
                    PlayStreamPayload playingTipPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData playingTipData = playingTipPayload.data;
                    if (playingTipData != null && !TextUtils.isEmpty(playingTipData.tip)) {
                        object = new JSONObject();
                        object.put("tip", playingTipData.tip);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(31, object.toString()));
                    }
                    break;
                case 40:
                    PlayStreamPayload noInputTimeOutPayLoad = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData noInputTimeOutData = noInputTimeOutPayLoad.data;
                    if (noInputTimeOutData != null) {
                        object = new JSONObject();
                        object.put("noInputRemainingTime", noInputTimeOutData.ahead);

                        String msgNoInputRemainingTime = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), noInputTimeOutData.ahead + "");
                        object.put("message", msgNoInputRemainingTime);

                    }
                    // Without data, object still holds the previous message's value, and that is
                    // what gets sent with code 36.
                    UiMessageSend(StatusCallbackUtil.getCallbackData(36, object.toString()));
                    break;
                case 37:
                    if (isShowTime) {
                        PlayStreamPayload playingTimePayLoad = JSON.parseObject(payload, PlayStreamPayload.class);
                        PlayStreamPayloadData playingTimeData = playingTimePayLoad.data;
                        if (playingTimeData != null) {
                            object = new JSONObject();
                            object.put("playingTime", playingTimeData.playingTime);

                            UiMessageSend(StatusCallbackUtil.getCallbackData(32, object.toString()));
                        }
                    }
                    break;
                case 41:
                    com.alibaba.fastjson.JSONObject resultReqAlive = JSON.parseObject(payload);
                    KeepAlivePayload resultRequestAlivePayload = resultReqAlive.getObject("data", KeepAlivePayload.class);
                    // If there is no listener, nothing else runs: the pending request timer is not
                    // removed and no result event is recorded.
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13319", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (resultRequestAlivePayload == null) {
                        if (null != mRequestKeepAliveListener)
                            mRequestKeepAliveListener.onRequestAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    // The pending request timer is removed only after the listener has received
                    // the result.
                    mRequestKeepAliveListener.onRequestAliveResult(resultRequestAlivePayload.flag, (resultRequestAlivePayload.flag == false) ? ("request keepAlive failed") : (""));
                    if (mRequestAliveTimer != null)
                        this.removeCallbacks(mRequestAliveTimer);
                    if (resultRequestAlivePayload.flag == false) {
                        CountlyUtil.recordEvent("13319", "keep-alive flag is false");
                    }

                    break;
                case 43:
                    com.alibaba.fastjson.JSONObject resultStopAlive = JSON.parseObject(payload);
                    KeepAlivePayload resultStopAlivePayload = resultStopAlive.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13326", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (resultStopAlivePayload == null) {
                        if (null != mRequestKeepAliveListener)
                            mRequestKeepAliveListener.onStopAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    mRequestKeepAliveListener.onStopAliveResult(resultStopAlivePayload.flag, (resultStopAlivePayload.flag == false) ? ("stop keepAlive failed") : (""));
                    if (mStopAliveTimer != null)
                        this.removeCallbacks(mStopAliveTimer);

                    if (resultStopAlivePayload.flag == false) {
                        CountlyUtil.recordEvent("13326", "stop-alive flag is false");
                    }

                    break;
                case 42:
                    keepAliveTimeUp(ms);
                    if (null != mRequestKeepAliveListener)
                        mRequestKeepAliveListener.onKeepAliveTimeUp();
                    break;
                case 51:
                    boolean bStart = (payloadObject.getInteger("code") == 0);
                    if (bStart) {
                        CountlyUtil.recordEvent("13302");
                    } else {
                        CountlyUtil.recordEvent("13303", errorCode);
                    }
                    if (null != mOnLivingListener) {
                        mOnLivingListener.start(bStart, errorMsg);
                    }
                    break;
                case 52:
                    boolean isSucceed = (payloadObject.getInteger("code") == 0);

                    String cid = "";
                    String pinCode = "";
                    if (isSucceed) {
                        CountlyUtil.recordEvent("13308");
                        playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        playStreamPayloadData = playStreamPayload.data;
                        // On success the payload's data is assumed to be present; a null data
                        // throws into the catch block.
                        cid = playStreamPayloadData.masterId;
                        pinCode = playStreamPayloadData.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                    }
                    if (null != mOnContronListener)
                        mOnContronListener.pinCodeResult(isSucceed, cid, pinCode, errorMsg);
                    break;
                case 53:
                    boolean bStop = (payloadObject.getInteger("code") == 0);

                    if (bStop) {
                        CountlyUtil.recordEvent("13305");
                    } else {
                        CountlyUtil.recordEvent("13306", errorCode);
                    }
                    if (null != mOnLivingListener) {
                        mOnLivingListener.stop(bStop, errorMsg);
                    }
                    break;
                case 54:
                    CountlyUtil.recordEvent("13315");
                    PlayStreamPayload playStreamPayload2 = JSON.parseObject(payload, PlayStreamPayload.class);
                    controlLost(playStreamPayload2);
                    break;
                case 58:
                    StateChangePayload stateChangePayload = JSON.parseObject(payload, StateChangePayload.class);
                    String stateChangeReason = "";
                    // No null check on stateChangePayload itself before its data is read.
                    if (stateChangePayload.data != null) {
                        stateChangeReason = stateChangePayload.data.stateChangeReason;
                    }
                    JSONObject objectJson = new JSONObject();
                    objectJson.put("errorCode", errorCode);
                    objectJson.put("errorMsg", errorMsg);
                    objectJson.put("stateChangeReason", stateChangeReason);
                    doStateChangeReason(objectJson.toString());
                    break;
                case 57:
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    // On success, restore == false means control was taken over, while restore ==
                    // true means control was returned and state becomes 3. Either way the old
                    // stream and socket are released before preparing the new one.
                    if (isRtmpValidate(playStreamPayload)) {
                        if ((playStreamPayload.data.restore == false)) {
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
                        //刷新封辨率
                        if (null != playStreamPayload.data && playStreamPayload.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                        }
                        if (playStreamPayload.data != null) {
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, playStreamPayload.data);
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(14, object.toString()));
                    } else {
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            if (playStreamPayload.data.restore == false) {
                                CountlyUtil.recordEvent("13322");
                                SendSceneState.exchangeControlFail(getContext(), mListener);
                            } else {
                                CountlyUtil.recordEvent("13324");
                                SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                            }

                        } else {
                            CountlyUtil.recordEvent("13317");
                            //多端异常
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        }

                        // Every failure path leaves the player in state 3.
                        mPlayerState = 3;
                    }

                    break;
                case 100:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            ReportBaseError errMessage = new ReportBaseError("-1000", e.getMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(errMessage));
        }
    }
}
