package com.draletro.play.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import java.util.List;

import org.json.JSONObject;

/**
 * The cloud-play player. The app gets it from APIFactory; it forwards into the downloaded plugin.
 */
public interface ILightPlay {

    interface InitCallback {
        void onResult(int retCode, String retInfo);
    }

    String getVersion();

    void init(Context context, String appUserId, String clientToken, String location, String areaCodes, String accessKeyId, String accessKeySecret, boolean isPublic);

    void initAuth(Context application, String appUserId, String clientToken, String location, String areaCodes, long areaType, String accessKeyId, String accessKeySecret, String brandCodes, boolean isPublic);

    void initSDK(Context application, String appUserId, String clientToken, String accessKeySecret, InitCallback callBack);

    void initSDK(Context appContext, Bundle bundle, InitCallback callback);

    void initSDKWithTicket(Context appContext, String appUserId, String clientToken, String clientTokenSecret, String clientTicket, long timeStamp, InitCallback callBack);

    void allocateControlVPad(OnControlVPadCallBack cb, int controlType);

    void captureFrame(OnFrameCaptureCallback cb);

    Object debug_get(String key);

    boolean debug_set(String key, Object value, Object value2, Object value3, Object value4);

    void disableAllInputCmd(boolean disable);

    void disableDecodeFlow();

    void disableInputMouseAndKeyBoard(boolean disabled);

    void enableAutoRequestPermission(boolean enable);

    void enableNativeIME(boolean enable);

    void enableVfr(boolean enable);

    void forceH265(boolean enable);

    void fullLandScape(boolean fullLandScape);

    List<InputEntity> getAllInputDeviceInfo();

    void getAllUserResourceInfo(OnUserResouceInfoCallBack onUserResouceInfoCallBack);

    PlayBitRate getBitRate();

    int getBitRateKbps();

    String getChargeId();

    Bundle getClientAreaInfo();

    EColorSpace getColorSpace();

    String getEngineServerIp();

    void getFileData(String url, String type, OnFileDataCallBack onFileDataCallBack);

    PlayFrameRate getFrameRate();

    int getMaxTotalVPad();

    void getMiniProgramParamsAsync(boolean mainLand, OnWebAddressCallBack callBack);

    String getQrcodeAddress();

    PlayQualityLevel getQuality();

    int[] getRealVideoSize();

    int getRetrievedTime();

    void getScreenShotFile(String url, String type, OnResultCallBack callback);

    SurfaceView getStreamView();

    String getUuId();

    void getVolumeAsync();

    void getWebAddressAsync(boolean isLoad, boolean isCloud, OnWebAddressCallBack callBack);

    String getWebGamePadAddress();

    void hideParentView(boolean hide);

    void hideSystemMouse(boolean remote);

    void interceptFirstCmdAndConsume(boolean intercept);

    boolean isDisableAllInputCmd();

    boolean isDisableInputMouseAndKeyBoard();

    boolean isFullLandScape();

    boolean isFullScreen();

    boolean isGameVibrateOpend();

    boolean isH265();

    boolean isLsUseIpV6();

    boolean isMouseRelativeMode();

    boolean isNativeIME();

    boolean isShowCursor();

    boolean isSupport4K(String gameId);

    boolean isVibrateOpend();

    void manageRecycleControlVPad(OnControlVPadCallBack cb, int startId, int endId);

    void onActivityResult(int requestcode, int ResultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onStop();

    void openFloatViewInput(boolean status);

    void openGamePadMouseMode(boolean open);

    void openUsbDriverService();

    void pauseStream();

    void prepare(String token);

    void prepareForParams(String token, Bundle bundle);

    void queryInputType();

    void recoverStream();

    void release();

    void releaseControlVPad(OnControlVPadCallBack cb, int groupPadId);

    void releaseGamePadAsync(InputEntity entity, OnWebAddressCallBack callback);

    void reportErrcode(int errCode);

    void restartGame(OnRestartGameCallBack callBack);

    void resumeStream();

    void sendFileData(ActionType actionType, Object data);

    void sendGameData(byte[] bytes);

    void sendInputCoverData(String text);

    void sendPasteData(String text);

    void setActiveState();

    void setAddressConfig(AddressConfig config);

    void setAppToken(String appToken);

    void setArchiveId(long archiveId);

    void setArchiveName(String appToken);

    void setAreaType(int areaType);

    void setAudioMute(boolean mute);

    void setBitRateEnum(PlayBitRate bitRate);

    void setBitRateKbps(int bitRateKbps);

    void setBrightnessRatio(float ratio);

    void setCloudYUVData(int width, int height, int size);

    void setContrastRatio(float ratio);

    void setCutoutSize(int top, int right);

    void setDevType(DevType devType);

    void setEntryUuid(long uuid);

    void setFileTransferAction(FileTransferAction action);

    void setFrameRate(PlayFrameRate frameRate);

    void setFullScreenMode(boolean fullScreen);

    void setGameDataListener(OnGameDataListener listener);

    void setGameParams(GameType type, String params);

    void setGameType(int gameType);

    void setGameVibrate(boolean ret);

    void setIpV6Priority(boolean isIpv6);

    void setJoinMethod(PlayMode type);

    void setKeyEventHandleInSDK(boolean status);

    void setLogPath(String logPath);

    void setMeetingId(String id);

    void setMouseRelativeMode(boolean status);

    void setNativeFullScreen(boolean fullScreen);

    void setNoFreeVPad(boolean noFree);

    void setOnAudioDataListener(OnAudioDataListener listener, EDataScene scene);

    void setOnCatonListener(OnCatonListener listener);

    void setOnErrorListener(OnPlayErrorListener errorListener);

    void setOnForceQuitListener(OnForceQuitListener listener);

    void setOnFrameInfoListener(OnFrameInfoListener listener);

    void setOnFrameRenderedListener(OnFrameRenderedListener listener);

    void setOnGamePadDataBackListener(OnGamePadDataListener listener);

    void setOnNetStatusListener(OnPlayNetStatusListener netStatusListener);

    void setOnPermissionCallback(OnPermissionListener listener);

    void setOnPreparedListener(OnPlayPreparedListener preparedListener);

    void setOnReleasedListener(OnPlayReleasedListener listener);

    void setOnStatsReportListener(OnStatsReportListener listener);

    void setOnStatusExListener(OnPlayStatusExListener statusExListener);

    void setOnStatusListener(OnPlayStatusListener statusListener);

    void setOnStreamDataListener(OnPlayStreamDataListener listener, EDataScene dataScene);

    void setOnStreamParamsListener(OnPlayStreamParamsListener streamParamsListener);

    void setOnVibrateDataListener(OnVibrateDataListener listener);

    void setOrientation(PlayOrientation type);

    void setPreferHEVC(boolean prefer);

    void setQuality(PlayQualityLevel quality);

    void setRenderTarget(LightPlayView lightPlayView, Activity activity);

    void setReportExtraParams(ReportParams reportParams);

    void setRoom(int room_type);

    void setSaturationRatio(float ratio);

    void setSessionId(String sessionId);

    void setSessionTimeout(int timeout, int timeout1, int timeout2, OnAsyncTaskCallback onAsyncTaskCallback);

    void setStreamParams(PlayQualityLevel quality, PlayFrameRate frameRate, PlayBitRate lightBitRateEnum, int bitRate);

    void setStreamProtocol(int protocol);

    void setSupportPlayMode(List<PlayMode> list);

    void setTargetUuid(int uuid);

    void setUserPolicy(int policyNo);

    void setVibrate(boolean ret);

    void setVolume(int volume);

    void setWallPaperID(long paperID);

    void showCursor(boolean remote);

    void startDirectConnect(String directUrl);

    void startPlay();

    void startRender(LightPlayView lightPlayView, Activity activity);

    void startScreenshot(OnScreenshotCallBack onScreenshotCallBack);

    void tryH264(boolean ret);

    void uninit();

    void updateBaseInfo(JSONObject extra, BaseCallBack callBack);

    void updateToken(String token);

    void uploadLocalLog(IUploadListener iUploadListener);

    void useSDKInputUi(boolean useSDKInputUi);

    void prepare(String accessToken, String videoCodec);

    void prepareForParams(String token, String id, String packageName);

    void startDirectConnect(String directUrl, LightPlayView lightPlayView, Activity activity);

    void startPlay(LightPlayView lightPlayView, Activity activity);

    void prepareForParams(String token, byte[] localSdp, byte[] remoteSdp);
}
