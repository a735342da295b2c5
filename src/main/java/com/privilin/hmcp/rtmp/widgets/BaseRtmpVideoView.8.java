package com.privilin.hmcp.rtmp.widgets;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 用于rtmp
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {

    private final static String TAG = BaseRtmpVideoView.class.getSimpleName();
    public String encryption;
    public boolean isGetCloudServiceSuccess;
    public String mAudioUrl;
    public String mVInputUrl;
    public String mVideoUrl;
    private String promptMsg;
    public String screenResolution;
    public String screenUrl;
    private long startPlayTime;
    public int curCloudServiceState;
    private int streamWidth;
    private int streamHeight;
    private ELivingCapabilityStatus mLivingCapabilityStatus;

    /**
     * Puts the view back into a pre-play state: pending timers are cancelled and playback and
     * socket are torn down before the connect state returns to 0 and the cloud service state is
     * marked 2.
     */
    private void rePreparation() {
        LogUtils.d(TAG, "rePreparation");
        cleanTimer();
        stopPlay(true, false);
        disconnectSocketIo(true, true, true);
        curConnectState = 0;
        curCloudServiceState = 2;
    }

    /**
     * Handles a state-change response whose tips carry JSON with stateChangeReason, errorMsg and
     * errorCode. Status 42 is sent to the UI first, and errorCode is added afterwards, so only the
     * object passed to release carries it.
     */
    private void doStateChangeReason(String info) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject;

        jsonObject = JSON.parseObject(info);
        object = new JSONObject();
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        // chooseMsg picks between the server errorMsg and the prompt_game_over meta text.
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        object.put("errorMsg", promptMsg);
        UiMessageSend(StatusCallbackUtil.getCallbackData(42, object.toString()));

        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());

        // Player state 5 is set before the stop scene, whose interval is whole seconds since
        // startPlayTime, e.g. 95400 ms gives 95.
        mPlayerState = 5;
        long curTime = System.currentTimeMillis();
        sendSceneStopMessage((curTime - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData payloadData) {
        removeScene(1L);
        if (payloadData == null) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = false;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess false");
            }
            return;
        } else {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = true;
            }else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess true");
            }
        }
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount+" -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount+" -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount+" -> 0");
        // A payload that got this far resets the stoken refresh and instance reconnect counters to
        // zero.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount =0;
        boolean isRTMPStreamType = "RTMP".equals(payloadData.streamType);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isMatchStreamType = isRTMPStreamType;
        }else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isMatchStreamType " + isRTMPStreamType);
        }
        if (!isRTMPStreamType) {
            changeStreamType(apkType, payloadData);
            return;
        }

        currentApkType = apkType;
        mVideoUrl = payloadData.videoUrl;
        mAudioUrl = payloadData.audioUrl;
        mVInputUrl = payloadData.inputUrl;

        screenUrl = payloadData.screenUrl;
        mDownloadTaskProxy.setCid(mRequestManager.getCloudId());
        mDownloadTaskProxy.setUrl(payloadData.screenRecordUrl);

        callbackSdkDisplayInfo(payloadData);

        markWebSocketUrlTimeStamp();

        checkHangUpTask();

        setSupportLiving(payloadData.supportLiving);
        screenResolution = payloadData.resolutionInfo == null ? "" : payloadData.resolutionInfo.resolution;
        // Width and height are only taken when the string splits into exactly two parts on "x";
        // "1280x720" gives width 1280 and height 720. Non-numeric parts throw
        // NumberFormatException, and otherwise the old size is kept.
        if (!TextUtils.isEmpty(screenResolution)) {
            // resolution has the form "<width>x<height>"
            String[] values = screenResolution.split("x");
            if (values.length == 2) {
                streamHeight = Integer.parseInt(values[1]);
                streamWidth = Integer.parseInt(values[0]);
            }
        }
        encryption = payloadData.encryption;

        // The video URL is URL-encoded and then Base64-encoded before it goes into the analytics
        // event.
        String videoEncodeUrl = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + StringUtils.encodeToBase64String(videoEncodeUrl) + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));

        // Connect state 5 is kept as it is; any other state becomes 1.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "=OperationStream==" + "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);

        // Playback is synced only when the cloud service state is already 2.
        // onGetCloudServiceSuccess covers the other order, syncing when the connect state is 1.
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }
        // For apkType 1 sound and video are turned off and the screen cover is shown; otherwise
        // the URL wait timers are cancelled.
        if (apkType == 1) {
            LogUtils.d(TAG, "=OperationStream==turn off Video and Sound");
            turnOffSound();
            turnOffVideo();
            CountlyUtil.recordEvent("13062", "turn off video, add cover");
        } else {
            cleanTimer();
        }
    }

    @Override
    public void waitStreamUrl(String reason) {
        isOperationStreamUrlReceived = false;
        isOperationStreamUrlPreReceived = false;
        if (!isBackground) {
            createTimer(reason);
        }
    }

    /**
     * Sets the flag and shows the screen cover together; turnOnVideo reverses both.
     */
    public void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    private void hideLoopTips() {
    }

    @Override
    public void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    /**
     * Maps 1 to SUPPORTED and 0 to UNSUPPORTED; any other value becomes UNKNOWN.
     */
    private void setSupportLiving(int supportLiving) {
        switch (supportLiving) {
            case 1:
                mLivingCapabilityStatus = ELivingCapabilityStatus.SUPPORTED;
                break;
            case 0:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNSUPPORTED;
                break;
            default:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
                break;
        }
    }

    private void sendSceneMaitMessage(String maitStatus) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_progress), maitStatus);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_mait), object.toJSONString());
    }


    private void sendSceneGameRestart() {
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    @Override
    public void sendSceneStopMessage(long interval, String releaseReason) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), interval);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_reason), releaseReason);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_stop), object.toJSONString());
    }
    private void sendSceneTimeoutMessage(long interval) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), interval);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_timeout), object.toJSONString());
    }
    /**
     * Reports a failed resolution switch with result 0. Current id and bitrate fall back to ""
     * when no resolution is set.
     */
    private void sendSceneCredError() {
        String curBitrate = "";
        if (mCurResolution != null) {
            curBitrate = mCurResolution.peakBitRate;
        }
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 0);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution == null ? "" : mSetResolution.id);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), curBitrate);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), object.toJSONString());
    }

    private WaitOperationFive mWaitOperationFive;

    /**
     * Cancels both the stream-URL timeout task and the WaitOperationFive task.
     */
    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mWaitOperationFive);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * The first delay and the repeat period are both VIDEO_URL_TIMER_INTVAL converted from seconds
     * to milliseconds.
     */
    public void createTimer(String reason) {
        LogUtils.e("mTimeOutTask", "schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, reason);
    }


    private TimeOutTask mTimeOutTask;

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate + "=OperationStream=");

        isGetCloudServiceSuccess = true;
        isFirstFrameArrived = false;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        // An empty resolutionId keeps the current resolution and list.
        if (!TextUtils.isEmpty(resolutionId)) {
            currenteResolutionID = resolutionId;
            CountlyUtil.mResolutionID = resolutionId;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    public String mAppName;

    @Override
    public void onReceiveMetaInfos(int euLevel, HashMap<String, String> map, List<TipsInfo> tipsInfo,
            Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfo) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(euLevel, map, tipsInfo, resolutionMap, introImageInfo);
        // Only the -16711936 level is handled here; the super call covers the rest.
        switch (euLevel) {
            case -16711936:

                // After a switch to RTMP the client IME type wins only when the server enables it
                // and imeTypeSource is not -1. Otherwise the server type is used and the client
                // type is cleared to -1.
                if (switchStreamTypeData != null && switchStreamTypeData.clientImeType != null) {
                    mClientImeType = switchStreamTypeData.clientImeType;
                    int serverImeType = mGlobalConfig.getServerImeType(map);
                    boolean imeEnable = mGlobalConfig.parseClientImeTypeEnable(map);
                    boolean isImeTypeValid = mClientImeType.imeTypeSource != -1;
                    boolean useClientImeType = imeEnable && isImeTypeValid;
                    if (useClientImeType) {
                        Constants.CONFIG_IME_TYPE = mClientImeType.imeTypeSource;
                        mIMEConfig.setClientImeType(Constants.CONFIG_IME_TYPE);
                    } else {
                        Constants.CONFIG_IME_TYPE = serverImeType;
                        mIMEConfig.setClientImeType(-1);
                    }
                    LogUtils.d(TAG, "client_ime_type-> after switch to rtmp, Constants.CONFIG_IME_TYPE=" + Constants.CONFIG_IME_TYPE);
                    mIMEConfig.parseConfig(map);
                    mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                }

                mMetaInfos = map;
                mTipsInfo = tipsInfo;
                // Only the "RTMP" entry is kept, so mResolutionList is null when the map has no
                // such key.
                mResolutionList = resolutionMap.get("RTMP");
                // Only the first intro image is used; an empty or null list keeps the previous
                // one.
                if (introImageInfo != null && introImageInfo.size() > 0) {
                    mIntroImageInfo = introImageInfo.get(0);
                }
                UiMessageSend(StatusCallbackUtil.getCallbackData(33,""));
                String contents = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + contents);
                initButtonMappings(contents);
                break;
        }
    }

    public int mWsReconnectCount;

    @Override
    public void onResponse(int reason, String tips) {
        // Reason codes from the access connection.
        switch (reason) {
            // Socket dropped. Below 5 reconnects it reconnects, and only while player state is at
            // most 3; from 5 on an error is raised, with the cloud id appended when known. This
            // counter is only cleared by a heartbeat success (case 2).
            case -1:
                if (!isBackground) {
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if(mPlayerState<=3){
                            reconnectAccess("access disconnect " + tips);
                        }
                    } else {
                        // too many websocket reconnects: report an error
                        String errorCode = "100099001";
                        if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            errorCode = errorCode + "-" + mRequestManager.getCloudId();
                        }
                        String errorMessage = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                        if (isGetContron) {
                            getContronResult(false, errorCode);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCode, errorMessage);
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case 1:
                if(!isGameStart){
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                }
                break;

            // Instance status. With control taken, the IME type follows the server: native stays
            // native, anything else becomes -1. Otherwise tips "1" means a replay and leaves the
            // IME type unchanged.
            case 6:
                if(isGetContron){
                    int serverImeType = mGlobalConfig.getServerImeType(mGlobalConfig.configs);
                    if (serverImeType == Constants.CONFIG_IME_TYPE_NATIVE) {
                        mClientImeType.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
                    } else {
                        mClientImeType.imeType = -1;
                    }
                }else {
                    boolean isReplay = "1".equals(tips);
                    LogUtils.d(TAG, "client_ime_type->" + "apply instance status: " + (isReplay ? "replay" : "new"));
                    if (!isReplay) {
                        boolean isOldImeTypeNative = false;
                        if (mGlobalConfig.configs != null && !mGlobalConfig.configs.isEmpty()) {
                            int oldServerImeType = mGlobalConfig.getServerImeType(mGlobalConfig.configs);
                            isOldImeTypeNative = oldServerImeType == Constants.CONFIG_IME_TYPE_NATIVE;
                        }
                        // When the previous server config was native, the client type is cleared.
                        // Otherwise it is switched to native only when the client type is enabled,
                        // valid and native itself.
                        if (isOldImeTypeNative) {
                            mClientImeType.imeType = -1;
                        } else {
                            boolean isClientImeTypeEnable = false;
                            if (mGlobalConfig.configs != null && !mGlobalConfig.configs.isEmpty()) {
                                isClientImeTypeEnable = mGlobalConfig.parseClientImeTypeEnable(mGlobalConfig.configs);
                            }
                            boolean isImeTypeValid = mClientImeType.imeTypeSource != -1;

                            if (isClientImeTypeEnable && isImeTypeValid) {
                                if (mClientImeType.imeTypeSource == Constants.CONFIG_IME_TYPE_NATIVE) {
                                    mClientImeType.imeType = mClientImeType.imeTypeSource;
                                    LogUtils.d(TAG, "client_ime_type->" + "apply instance status: after 7682 connected switch ime to 1, cause client ime type is 1");
                                }
                            } else {
                                mClientImeType.imeType = -1;
                                LogUtils.d(TAG, "client_ime_type->" + "apply instance status: after 7682 connected nothing to do, cause client ime disable");
                            }
                        }
                    }

                }
                break;
            case 3:
                try {
                    doStateChangeReason(tips);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 102:
                // The tips compared must be non-null, or equals throws.
                if (tips.equals(Constants.MINIMUM_BITRATE)) {
                    UiMessageSend(StatusCallbackUtil.getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                    sendSceneStopMessage(0, ResourceManager.getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;

            case 4:
                doSwitchStreamType();
                break;

            case 5:
                int videoViewType = HmcpManager.getInstance().getVideoViewType();
                setRender(videoViewType);
                break;
            default:
                break;
        }
    }

    /**
     * Reconnects access, then re-runs playPreparation with the stored payload. opType is 1 once a
     * cloud service has been obtained, else 0. The UI then gets status 43 with the default
     * resolution id when one is given.
     */
    private void doSwitchStreamType() {
        if (switchStreamTypeData != null) {
            PlayStreamPayloadData payloadData = switchStreamTypeData.playData;
            if (payloadData != null) {
                // The cloud service state is forced to 2 first, so playPreparation syncs playback
                // straight away.
                int opType = isGetCloudServiceSuccess ? 1 : 0;
                if (null != mRequestManager) {
                    mRequestManager.connect2Access(opType, false);
                }
                curCloudServiceState = 2;
                playPreparation(currentApkType, payloadData);

                JSONObject obj = new JSONObject();
                try {
                    obj.put("switchResolutionList", true);
                    if (null != payloadData.resolutionInfo) {
                        obj.put("defaultChoiceId", payloadData.resolutionInfo.id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UiMessageSend(StatusCallbackUtil.getCallbackData(43, obj.toString()));
            }
        }

    }

    /**
     * Reports state 3 and rebuilds the resolution list around the current id before telling the UI
     * that the switch failed.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(StatusCallbackUtil.getCallbackData(21, ""));
    }

    @Override
    public void release() {
        release("null");
    }
}
