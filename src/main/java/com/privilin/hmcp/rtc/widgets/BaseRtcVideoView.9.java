package com.privilin.hmcp.rtc.widgets;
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
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {

    private ELivingCapabilityStatus mLivingCapabilityStatus;
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public String mCoTurnUrl;
    public String mInstanceIP;
    public String mRoomId;
    public String mSignalUrl;
    public String mSignalV2Url;
    public String screenUrl;
    public String encryption;
    public String mAppName;
    public String mVInputUrl;
    /**
     * websocket 断线重连次数
     */
    public int mWsReconnectCount = 0;
    /**
     * 屏幕分辨率
     */
    public String screenResolution;

    public int curCloudServiceState;

    public boolean isGetCloudServiceSuccess;
    private long startPlayTime;
    private int streamWidth;
    private int streamHeight;
    private String promptMsg;

    /**
     * Handles a state-change push that ends the game. The same JSONObject is sent to the UI first
     * without errorCode and then passed to release with errorCode added, so the put order decides
     * what each receiver sees.
     */
    private void doStateChangeReason(String result) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        object = new JSONObject();
        object.put("status", 42);
        //游戏结束, 通知原因状态
        object.put("stateChangeReason",jsonObject.getString("stateChangeReason"));
        // chooseMsg picks between the server's errorMsg and the "prompt_game_over" meta text. The
        // result is kept in promptMsg and shown as the game-over dialog text.
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        //显示游戏结束弹窗
        object.put("errorMsg",promptMsg);
        UiMessageSend(42, object.toString());

        //清除游戏视频流/释放服务端实例
        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());
        //修改 mPlayerState 状态后，WS 断连时的重链逻辑便不会再执行
        mPlayerState = 5;
        // Play time is reported in whole seconds. For example, a start at 1,000 ms and a stop at
        // 62,500 ms gives 61 after integer division.
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                ResourceManager.getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playStreamPayloadData) {
        removeScene(1L);
        if (playStreamPayloadData == null) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = false;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess false");
            }
            return;
        }
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isGetStreamUrlSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess true");
        }
        String streamType = playStreamPayloadData.streamType;
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0" +
                "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0" +
                "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        // Counters are zeroed only after a non-null payload arrives, so failed fetches keep
        // counting toward their limits.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        boolean isMatchStreamType = "WEBRTC".equals(streamType);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isMatchStreamType = isMatchStreamType;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isMatchStreamType " + isMatchStreamType);
        }

        if (!isMatchStreamType) {
            //终端类型不匹配处理
            changeStreamType(apkType, playStreamPayloadData);
            return;
        }

        currentApkType = apkType;
        mVInputUrl = playStreamPayloadData.inputUrl;
        parseBoardType(mVInputUrl);
        screenUrl = playStreamPayloadData.screenUrl;
        if (mRequestManager != null) {
            mDownloadTaskProxy.setCid(mRequestManager.getCloudId());
        }
        mDownloadTaskProxy.setUrl(playStreamPayloadData.screenRecordUrl);
        //回调sdk拉流地址，屏幕分辨率信息
        callbackSdkDisplayInfo(playStreamPayloadData);
        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        // Signal, TURN and room values are replaced only when webRtcInfo is present. Otherwise the
        // values from the previous payload stay in use and are reported below.
        if(playStreamPayloadData.webRtcInfo != null){
            mSignalUrl = playStreamPayloadData.webRtcInfo.signalUrl;
            mCoTurnUrl = playStreamPayloadData.webRtcInfo.coTurnUrl;
            mRoomId = playStreamPayloadData.webRtcInfo.roomId;
            mSignalV2Url = playStreamPayloadData.signalV2Url;
            mInstanceIP = "";
        }
        setSupportLiving(playStreamPayloadData.supportLiving);
        screenResolution = playStreamPayloadData.resolutionInfo != null ? playStreamPayloadData.resolutionInfo.resolution : "";
        if (!TextUtils.isEmpty(screenResolution)) {
            // The resolution is expected as "<width>x<height>", for example "1280x720" gives width
            // 1280 and height 720. Any other number of parts leaves the previous size, but a
            // non-numeric part throws NumberFormatException.
            String[] streamScreen = screenResolution.split("x");
            if (null != streamScreen && streamScreen.length == 2) {
                streamHeight = Integer.parseInt(streamScreen[1]);
                streamWidth = Integer.parseInt(streamScreen[0]);
            }
        }
        encryption = playStreamPayloadData.encryption;

        // The three endpoints are joined with commas, URL-encoded and then Base64-encoded before
        // being put into the analytics event. A null field becomes the text "null".
        String temp = URLEncoder.encode(mSignalUrl + "," + mCoTurnUrl + "," + mRoomId);
        String base64StrUrl = StringUtils.encodeToBase64String(temp);
        ReportGetStreamSuc data = new ReportGetStreamSuc("SignalUrl,CoTurnUrl,mRoomId = "+ base64StrUrl +"; apkType = "+ apkType + "; "+ currentStatusInfo(),"webrtc");
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(data));

        // State 5 is kept. Any other connect state is moved back to 1 for the new stream.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "=OperationStream==playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        if (2 == curCloudServiceState) {
            syncSpeedVsPlay();
            updateRenderView();
        }

        // For apkType 1, sound and video are turned off and a cover is shown. Other types cancel
        // only the timeout and token timers, and leave the access-reconnect timer running.
        if (apkType == 1) {
            LogUtils.d(TAG, "=OperationStream==turn off Video and Sound");
            turnOffSound();
            turnOffVideo();
            CountlyUtil.recordEvent("13062", "turn off video, add cover");
        } else {
            cleanTimerNoAccess();
        }
    }

    @Override
    public void waitStreamUrl(String errorMsg) {
        isOperationStreamUrlReceived = false;
        isOperationStreamUrlPreReceived = false;
        //若果当前切换到后台,就不需要启动重连
        if (!isBackground) {
            createTimer(errorMsg);
        }
    }

    public void turnOffVideo(){
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo(){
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
     * 1 means supported and 0 means unsupported. Every other value, including negatives, maps to
     * UNKNOWN.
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
        }
    }

    private void sendSceneMaitMessage(String progress) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_mait), jsonObject.toJSONString());
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    @Override
    public void sendSceneStopMessage(long secToEnd, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), secToEnd);
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_stop), jsonObject.toJSONString());
    }

    private void sendSceneTimeoutMessage(long secToTimeout) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), secToTimeout);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_timeout), jsonObject.toJSONString());
    }

    /**
     * Reports a failed resolution switch with result 0. Empty strings stand in when no current or
     * requested resolution exists.
     */
    private void sendSceneCredError() {
        String curRate = "";
        if (mCurResolution != null) {
            curRate = mCurResolution.peakBitRate;
        }
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution != null ? mSetResolution.id : "");
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), curRate);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), jsonObject.toJSONString());
    }


    /**
     * Cancels all four timers. cleanTimerNoAccess leaves the reconnect and wait timers alone.
     */
    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mWaitOperationFive);
        LogUtils.e("mTimeOutTask","cleanTimer");
    }

    public void cleanTimerNoAccess() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask","cleanTimerNoAccess");
    }

    /**
     * 超时计时器类
     */
    private TimeOutTask mTimeOutTask;

    private ReconnectAccess mReconnectAccess;

    private RefreshStokenTask mRefreshStokenTask;

    private WaitOperationFive mWaitOperationFive;

    /**
     * The delay and the period both equal Constants.VIDEO_URL_TIMER_INTVAL in seconds, converted
     * to milliseconds.
     */
    public void createTimer(String errorMsg) {
        LogUtils.e("mTimeOutTask","==time out of timer is schedule");
        int time = Constants.VIDEO_URL_TIMER_INTVAL;
        startTimer(time * 1000, time * 1000, 2, errorMsg);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast +
                " ===mBitRate = " + mBitRate + "=OperationStream=");
        isGetCloudServiceSuccess = true;
        if (opType != 2) {
            isFirstFrameArrived = false;
        }
        isReconnectStream = false;
        isStartPlayCallBack = false;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState =  2;
            CloudStateSend(2);
        }
        if (!TextUtils.isEmpty(resolutionId)) {
            currenteResolutionID = resolutionId;
            CountlyUtil.mResolutionID = resolutionId;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID,false);
        }
    }

    @Override
    public void onReceiveMetaInfos(int messageType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos, Map<String, List<ResolutionInfo>> streamersResolutionList, List<IntroImageInfo> introImageInfos) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(messageType, metaInfos, tipsInfos, streamersResolutionList, introImageInfos);
        switch (messageType) {
            // Only this message type is handled. It applies the IME type after a stream-type
            // switch, where the client source is used only when the server allows it and the
            // source is not -1.
            case -16711936:
                if (null != switchStreamTypeData && null != switchStreamTypeData.clientImeType) {
                    mClientImeType = switchStreamTypeData.clientImeType;
                    int serverImeType = mGlobalConfig.getServerImeType(metaInfos);
                    boolean isAbaSwitchEnabled = mGlobalConfig.parseClientImeTypeEnable(metaInfos)
                            && mClientImeType.imeTypeSource != -1;
                    if (isAbaSwitchEnabled) {
                        Constants.CONFIG_IME_TYPE = mClientImeType.imeTypeSource;
                        mIMEConfig.setClientImeType(Constants.CONFIG_IME_TYPE);
                    } else {
                        Constants.CONFIG_IME_TYPE = serverImeType;
                        mIMEConfig.setClientImeType(-1);
                    }
                    LogUtils.d(TAG, "client_ime_type-> after switch to rtmp, Constants.CONFIG_IME_TYPE=" + Constants.CONFIG_IME_TYPE);
                    mIMEConfig.parseConfig(metaInfos);
                    mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                }
                mMetaInfos = metaInfos;
                mTipsInfo = tipsInfos;

                // Only the WEBRTC resolution list is used here. streamersResolutionList must not
                // be null, or this throws.
                mResolutionList = streamersResolutionList.get("WEBRTC");
                if (mResolutionList != null && currenteResolutionID != null) {
                    setResolutionList(mResolutionList, currenteResolutionID,false);
                }

                if (introImageInfos != null && introImageInfos.size() > 0) {
                    mIntroImageInfo = introImageInfos.get(0);
                }
                UiMessageSend(33,"");
                //初始化按键映射配置
                String temp = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + temp);
                initButtonMappings(temp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(int opType, String resultCode) {
        switch (opType) {
            case 1:
                if (!isGameStart) {
                    UiMessageSend(8,"");
                }
                break;
            case -1:
                if (!isBackground) {
                    //网络连接失败时重连次数不能超过hmcp sdk的限制
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        // 当次实例链路已释放并走下一次实例重试时，不再走本次实例的ws重连
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + resultCode);
                        }
                    } else {
                        String prompt = "100099001";
                        if (null != mRequestManager && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            prompt += "-" + mRequestManager.getCloudId();
                        }
                        if (isGetContron) {
                            getContronResult(false, prompt);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", prompt, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;
            case 102:
                // Only the minimum-bitrate code triggers the toast and the stop scene. Stop is
                // reported with 0 seconds.
                if (Constants.MINIMUM_BITRATE.equals(resultCode)) {
                    UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                    sendSceneStopMessage(0, ResourceManager.getString(R.string.privilin_hmcp_scene_start_less_minimum));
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
            case 3:
                try {
                    doStateChangeReason(resultCode);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            case 6:
                // With control taken, the IME type follows only the server setting. Otherwise a
                // replayed instance ("1") is left unchanged, and for a new instance the client's
                // native IME is applied only when the server has not already enabled native IME
                // and client switching is enabled.
                if (isGetContron) {
                    if (mGlobalConfig.getServerImeType(mGlobalConfig.configs) == Constants.CONFIG_IME_TYPE_NATIVE) {
                        mClientImeType.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
                    } else {
                        mClientImeType.imeType = -1;
                    }
                } else {
                    boolean isReplay = "1".equals(resultCode);
                    LogUtils.d(TAG, "client_ime_type->apply instance status: " + (isReplay ? "replay" : "new"));
                    if (isReplay) {
                        // 重放实例不做处理
                    } else {
                        boolean isServerEnableLocalIme = mGlobalConfig.configs != null
                                && !mGlobalConfig.configs.isEmpty()
                                && mGlobalConfig.getServerImeType(mGlobalConfig.configs) == Constants.CONFIG_IME_TYPE_NATIVE;
                        if (isServerEnableLocalIme) {
                            mClientImeType.imeType = -1;
                        } else {
                            boolean isAbaSwitchEnabled = mGlobalConfig.configs != null
                                    && !mGlobalConfig.configs.isEmpty()
                                    && mGlobalConfig.parseClientImeTypeEnable(mGlobalConfig.configs)
                                    && mClientImeType.imeTypeSource != -1;
                            if (isAbaSwitchEnabled) {
                                if (mClientImeType.imeTypeSource == Constants.CONFIG_IME_TYPE_NATIVE) {
                                    mClientImeType.imeType = mClientImeType.imeTypeSource;
                                    LogUtils.d(TAG, "client_ime_type->apply instance status: after 7682 connected switch ime to 1, cause client ime type is 1");
                                }
                            } else {
                                mClientImeType.imeType = -1;
                                LogUtils.d(TAG, "client_ime_type->apply instance status: after 7682 connected nothing to do, cause client ime disable");
                            }
                        }
                        mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until switch data with play data exists. The access connection is reopened with
     * apkType 1 after a successful cloud-service fetch and 0 before one. Service state is then set
     * to 2 before playPreparation, so the new stream syncs speed and rebuilds the render view
     * right away.
     */
    private void doSwitchStreamType() {
        if (null != switchStreamTypeData && null != switchStreamTypeData.playData) {
            int apkType = 0;
            if (isGetCloudServiceSuccess) {
                apkType = 1;
            }
            if (null != mRequestManager) {
                mRequestManager.connect2Access(apkType, false);
            }

            PlayStreamPayloadData playData = switchStreamTypeData.playData;
            curCloudServiceState = 2;
            playPreparation(currentApkType, playData);
            JSONObject jo = new JSONObject();
            try {
                jo.put("switchResolutionList", true);
                // defaultChoiceId is added only when the new payload names a resolution id.
                if (playData.resolutionInfo != null && playData.resolutionInfo.id != null) {
                    jo.put("defaultChoiceId", playData.resolutionInfo.id);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(43, jo.toString());
        }
    }

    /**
     * 切换码率错误
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID,false);
        callbackSwitchResolutionFailed();
    }

    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(21,"");
    }

    @Override
    public void release() {
        // Passes the literal text "null" as the reason, not a null reference.
        release("null");
    }
}
