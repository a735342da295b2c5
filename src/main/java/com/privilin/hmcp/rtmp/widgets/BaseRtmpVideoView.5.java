package com.privilin.hmcp.rtmp.widgets;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.websocket.WebSocketConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * Video view that adds cloud-session control on top of IjkVideoView: token refresh, access
 * reconnects, resolution switching, messaging and living/control requests. It also receives
 * frame-delay callbacks from CcallJava.
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
	private static final String TAG = BaseRtmpVideoView.class.getSimpleName();



	private ELivingCapabilityStatus mLivingCapabilityStatus;

	public UserInfo mUserInfo;
	private OnLivingListener mOnLivingListener;
	private OnContronListener mOnContronListener;
	private int streamWidth, streamHeight;
	private TransferHelper mTransferHelper;
	public String screenResolution;
	public String mAppName;
	public int curCloudServiceState;
	public String mResfreshStokenReasons;
	public boolean isGetCloudServiceSuccess;
	public int mWsReconnectCount;
	public int mBandWidthPeak;
	public int mBandWidthPeriod;
	public int mDecodeTimePeriod;
	public int mFPSPeriod;
	private FileDownloadUtil mFileDownloadUtil;
	private ReconnectAccess mReconnectAccess;
	private RefreshStokenTask mRefreshStokenTask;
	private TimeOutTask mTimeOutTask;
	private String mUid;
	private boolean SASS_SERVER_MAINTENANCE;



	/**
	 * The flags pick which sockets to close. Closing the instance WS server also stops the
	 * sensors.
	 */
	public void disconnectSocketIo(boolean disconnectInput, boolean disconnectWs, boolean transferWs) {
		if (mWebSocketManager != null) {
			if (disconnectInput)
				mWebSocketManager.disconnect2Instance();
			if (disconnectWs) {
				mWebSocketManager.disconnect2InstanceWsServer();
				stopSensor();
			}
			if (transferWs)
				mWebSocketManager.disconnect2Transfer();
		}
	}

	@Override
	public void downloadOnlyReplay() {
		LogUtils.d(WebSocketConnection.TAG, "replay when download only complete");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mTimeOutTask);
		cancelFirstFrameTimer();
		// Mirrors the refresh guards: nothing happens in the background, after stopPlay, or when
		// either state is 5.
		if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
			if (mPlayerState != 5 && curConnectState != 5){
				setSupportLiving(-1);
				if (mRequestManager == null) {
                    String msg = "RequestManager is null, replay when download only complete";
                    LogUtils.e(TAG, msg);
                    CountlyUtil.recordErrorEvent(msg);
                    return;
                }
				// Requests the cloud service again after a download-only run completes. It returns
				// early with an error event when there is no request manager.
				mRequestManager.getCloudService(0, 1);
			} else
				LogUtils.e(TAG, "===game over no refresh ====");
		} else {
			LogUtils.d(TAG, "don`t replay, cause in background or is stop play");
		}
	}

	public void cancelRefreshStokenTask() {
		LogUtils.i(TAG, "===cancelRefreshStokenTask====");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mReconnectAccess);
	}

	private void refreshStoken(int delayMilliSeconds, String rootCause, boolean disconnectStream, boolean isNeedInitRender) {
		LogUtils.i(TAG, "===start refresh stoken====");
		// Pending refresh, timeout and first-frame timers are cleared first, so only the timer
		// scheduled below can fire.
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mTimeOutTask);
		cancelFirstFrameTimer();
		// A refresh in the background or after stopPlay is skipped entirely, so the count is not
		// consumed.
		if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
			// The stream is torn down only if the game had started and the caller asked for a
			// disconnect.
			if (isGameStart && disconnectStream) {
				stopPlay(isNeedInitRender, true);
			}

			if (mPlayerState != 5 && curConnectState != 5) {
				// Once the retry limit is reached, the session is released with error 23 instead
				// of scheduling another refresh. The collected reasons go out as the rootCause.
				if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
                    String errorCode = "100099010";
                    // The cloud id is appended as "-<cloudId>" only when it is non-empty, so the
                    // code may stay bare.
                    if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                        errorCode = errorCode + "-" + mRequestManager.getCloudId();
                    }
                    Message msg = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", mResfreshStokenReasons).put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23);
                    release(msg.toString());
                    mPlayerState = 4;
                    return;
                }

                // Each attempt appends "(count:cause)", for example "(0:Transfer Socket connect
                // lost)". Together these record the history of the refresh attempts.
                mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + rootCause + ")";
                mRefreshStokenCount++;

				setSupportLiving(-1);

				// Timer kind 0 is the stoken refresh, and the same delay is used for both the
				// first run and the period.
				startTimer(delayMilliSeconds, delayMilliSeconds, 0, rootCause);
			} else {
                LogUtils.e(TAG, "===game over no refresh ====");
                cleanTimer();
            }
		}
	}

	private void beginReconnect() {
		// Player state 5 blocks any reconnect. Connect state 5 is kept, and any other connect
		// state is reset to 0 before reconnecting.
		if (mPlayerState == 5) {
			LogUtils.e(TAG, "===game over no ReconnectAccess ====");
		} else {
			LogUtils.e(TAG, "===ReconnectAccess  run====");
			if (curConnectState != 5)
				curConnectState = 0;
			// Service type 1 is used once the cloud service was obtained, otherwise 0. Every
			// attempt counts toward mWsReconnectCount.
			int serviceType = isGetCloudServiceSuccess ? 1 : 0;
			mWsReconnectCount++;
			if (mRequestManager != null)
			{
				mRequestManager.connect2Access(serviceType, true);
			}
		}
	}

	public void reconnectAccess(String rootCause) {
		LogUtils.e(TAG, "===reconnectAccess ====");
		long delayConnectTime = 2000L;
		// The first failure while IPv4-first is in use and IPv6 is unused reconnects at once. The
		// flag is cleared, so later failures wait 2 s on timer kind 1.
		if (DnsManager.mIsIpv4FirstUse && !DnsManager.mIsUsedIpv6) {
			LogUtils.e(TAG, "===reconnectAccess immediately====");
			DnsManager.mIsIpv4FirstUse = false;
			CountlyUtil.recordErrorEventRaw("access ipv6 fail,IVP4 first reconnect,no delay");
			beginReconnect();
			return;
		} else {
			LogUtils.e(TAG, "===reconnectAccess after2s====");
		}
		startTimer(delayConnectTime, delayConnectTime, 1, rootCause);

	}

	@Override
	public void onSwitchResolution(String resolutionId) {
		recordLifeCycleEvent("onSwitchResolution_resId");
		// A switch needs either the cloud service state or the connect state at 3, and also player
		// state 3. Otherwise a scene error is sent.
		if ((curCloudServiceState != 3) && (curConnectState != 3)) {
			sendSceneCredError();
			LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
			return;
		}
		if (mPlayerState != 3) {
			sendSceneCredError();
			LogUtils.i(TAG, "onSwitchResolution playState not playing");
			return;
		}

		switchResolutionId(resolutionId, true);
	}

	public void switchResolutionId(String resolutionId, boolean isReport) {

		setResolutionList(null, resolutionId, isReport);
	}

	public void setResolutionList(List<ResolutionInfo> resolutionList, String defaultId, boolean isReport) {
		// A null or empty list keeps the previous mResolutionList, so a switch by id alone reuses
		// the stored list.
		if (resolutionList != null && resolutionList.size() > 0) {
			mResolutionList = resolutionList;
		}
		mSetResolution = getResolution(mResolutionList, null, defaultId);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("switchResolution", isReport);

			jsonObject.put("defaultChoiceId", defaultId);

			// "resolutionList" only reports whether a new list was passed in, not its contents. It
			// goes to the UI as callback 20.
			if (resolutionList != null) {
				jsonObject.put("resolutionList", true);

			} else {
				jsonObject.put("resolutionList", false);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = jsonObject.toString();
		UiMessageSend(StatusCallbackUtil.getCallbackData(20, message));
	}

	@Override
	public void getSwitchStreamTypeResult() {
	}

	@Override
	public void refreshTransferToken() {
		if (isBackground)
		    return;
		if (!isNetworkOk){
			LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",refreshTransferToken(), not refresh stoken");
			return;
		}
		// Only the transfer socket is dropped before the refresh. The instance input socket must
		// still be connected for the refresh to run.
		if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5 && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
			resetState();
			disconnectSocketIo(false, false, true);
			refreshStoken(0, "Transfer Socket connect lost");
			LogUtils.d(TAG, "refresh token");
		}
	}

	@Override
	public TransferHelper getTransferDelegate() {
		// The helper is created lazily and only when transfer is enabled, so callers must handle
		// null.
		if (mTransferHelper == null) {
			if (mRequestManager != null && mRequestManager.getTransferOpen()) {
				mTransferHelper = new TransferHelper(mAppContext);
				mTransferHelper.setVideoView(this);
			}
		}
		return mTransferHelper;
	}

	@Override
	public void handlePermissionResult(String permission, boolean granted) {
	}


	private void setTransferBack(boolean isBack) {
		if (mTransferHelper != null) {
			mTransferHelper.setBackground(isBack);
		}
	}

	@Override
	public void onExitGame() {
		recordLifeCycleEvent("onExitGame");
		if (mListener != null) {
			com.privilin.hmcp.beans.Message msg = new com.privilin.hmcp.beans.Message();
			msg.type = 4;
			MessagePayload messagePayload = new MessagePayload();
			messagePayload.code = 100;
			messagePayload.uid = mUid;
			messagePayload.description = "Exit Privilin cloud";
			msg.payload = messagePayload.toString();

			mListener.onMessage(msg);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only portrait with a known screenResolution is remeasured. Otherwise the size from
		// super.onMeasure stands.
		if (mOrientation == ScreenOrientation.PORTRAIT
				&& !TextUtils.isEmpty(screenResolution)) {
			LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
			int measuredHeight = getMeasuredHeight();
			int measuredWidth = getMeasuredWidth();
			int afterMeasureWidth = 0;
			if (streamWidth == 0 || streamHeight == 0) {
				// Without stream dimensions the width comes from the view itself, for example 1000
				// tall by 600 wide gives 1000*1000/600 = 1666, which is then capped to 600.
				// Integer division truncates.
				afterMeasureWidth = measuredHeight * measuredHeight / measuredWidth;
				afterMeasureWidth = Math.min(afterMeasureWidth, measuredWidth);
			} else {
				// Keeps the stream's aspect ratio at full view height. For example, a 1920x1080
				// stream in a view 1000 tall gives 1080*1000/1920 = 562, never wider than the
				// measured width.
				afterMeasureWidth = streamHeight * measuredHeight / streamWidth;
				afterMeasureWidth = Math.min(afterMeasureWidth, measuredWidth);
			}
			setMeasuredDimension(afterMeasureWidth, measuredHeight);
		}
	}

	/**
	 * Order matters: access reconnects are disabled before the managers are torn down. quitManager
	 * nulls mRequestManager, so any code after it must not use it.
	 */
	private void stop() {
		LogUtils.i(TAG, "timeframe====stop======");
		mAppName = null;
		CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
		recordStopGameError("", 1);
		if (null != mRequestManager) {
			mRequestManager.isAllowConnect2Access(false);
		}
		if (null != mFileDownloadUtil) {
			mFileDownloadUtil.stopSpeedTest();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status", "stop");
				jsonObject.put("stopByApp", "0");
				jsonObject.put("msg", "internal stop called");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CountlyUtil.recordEvent("13704", jsonObject.toString());
		}

		if (mDownloadTaskProxy != null) {
			mDownloadTaskProxy.setUrl(null);
			mDownloadTaskProxy.setCid(null);
			mDownloadTaskProxy.cancelDownload(null, null);
		}
		unregisterReceiver();
		stopPlay();

		sendWsMessageRecord("STOP_RECORD");

		if (getTransferDelegate() != null) {
			getTransferDelegate().disconnect();
		}
		quitManager();
		// A pending IME switch is completed with failure code 1003 so its caller is not left
		// waiting.
		if (isSwitchIMETiming()) {
			cancelSwitchIMEAckTimer();
			IMESwitchCallbackResult result = new IMESwitchCallbackResult();
			result.result = 0;
			result.code = "1003";
			result.message = "stop cloud game";
			result.reportMessage = "stop cloud game";
			switchIMECallback(result);
		}
		if (null != mGetCloudImeTransaction) {
			mGetCloudImeTransaction.cancelGetCloudImeTypeTask("stop cloud game");
		}
		if (null != mHandler) {
			// Passing null removes every callback and message token posted to mHandler.
			mHandler.removeCallbacks(null);
		}
		if (mCloudFileManager != null) {
			mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
		}
	}

	private void recordStopGameError(String errorRootCause, int stopByApp) {
		JSONObject data = new JSONObject();
		try {
			data.put("eventDataVer", "1.0");
			data.put("version", "1.0");
			if (cloudPlayInfo != null) {
				data.put("statusCode", cloudPlayInfo.reportStatusCode);
			}
			data.put("stopByApp", stopByApp);
			data.put("errorCode", errorRootCause);
			LogUtils.i(TAG, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CountlyUtil.recordEvent("13053", data.toString());
	}

	public void startStastics(int fpsSeconds, int bytesSecond, int frameCount, int decodeTimeSeconds) {
		// Negative periods are ignored. Zero values are what stopStastics sends to turn statistics
		// off.
		if (fpsSeconds < 0 || bytesSecond < 0 || frameCount < 0) {
			return;
		}
		IjkMediaPlayer.native_startStastics(fpsSeconds, bytesSecond, frameCount, decodeTimeSeconds);
	}

	public void stopStastics() {
		mFPSPeriod = 0;
		mBandWidthPeriod = 0;
		mBandWidthPeak = 0;
		mDecodeTimePeriod = 0;
		// Statistics are stopped by starting them with all periods set to 0, and the cached values
		// are reset to match.
		IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
	}

	/**
	 * Each manager stops its retries before it is dropped, and the websocket is disconnected last.
	 */
	private void quitManager() {
		LogUtils.i(TAG, "====quitManager======");
		if (mRequestManager != null) {
			LogUtils.i(TAG, "====quitHmcpRequestManager==");
			mRequestManager.stopCloudService();
			mRequestManager.clearNetText();
			mRequestManager = null;
		}

		if (mMessageManager != null) {
			LogUtils.i(TAG, "====quitMessageManager==");
			mMessageManager.stopRetrySendMessage();
			mMessageManager = null;
		}

		if (mWsMessageManager != null) {
			LogUtils.i(TAG, "====quitWsMessageManager==");
			mWsMessageManager.stopRetrySendWsMessage();
			mWsMessageManager = null;
		}

		disconnectWebSocket();
	}

	@Override
	public boolean sendMessage(final String message, MessageType messageType,
                               final OnSendMessageListener listener) {
		LogUtils.i(TAG, "====sendMessage=====");
		// This needs the access socket connected. On failure it returns false with a stack trace
		// in the error event, and the listener is not called.
		if (mMessageManager != null && null != mWebSocketManager && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
			String cloudId = "";
			if (mRequestManager != null) {
				cloudId = mRequestManager.getCloudId();
			}
			mMessageManager.sendMessage(message, cloudId, mUid, messageType, listener);
			return true;
		} else {
			CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
			return false;
		}
	}

	@Override
	public boolean sendWsMessage(String message, WsMessageType wsMessageType, final OnSendWsMessageListener listener) {
		// This needs the instance WS server socket and both managers. Unlike sendMessage, it
		// reports the failure to the listener.
		if (null != mWebSocketManager && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)
				&& mRequestManager != null && mWsMessageManager != null) {
			String cloudId = mRequestManager.getCloudId();
			String accessKeyId = mRequestManager.getAccessKeyId();
			BaseWsMessage baseWsMessage = obtainWsMessage(wsMessageType, cloudId, accessKeyId, message);
			mWsMessageManager.sendWsMessage(baseWsMessage, wsMessageType, listener);
			return true;
		} else {
			CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
			if (null != listener) {
				listener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
			}
			return false;
		}
	}

	@Override
	public long getLastUserOperationTimestamp() {
		LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
		if (mWebSocketManager != null)
			return mWebSocketManager.getLastUserOperationTimestamp();
		else
			return 0;
	}

	@Override
	public int resetInputTimer(boolean enable) {
		LogUtils.i(TAG, "====resetInputTimer=====" + enable);
		if (mWebSocketManager != null) {
			mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
					"resetInputTimer", enable);
			// Returns 1 when the message was handed to the socket manager, and 0 when there is
			// none.
			return 1;
		}
		return 0;
	}

	@Override
	public int resetInputTimer() {
		LogUtils.i(TAG, "====resetInputTimer=====");
		if (mWebSocketManager != null) {
			mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
					"resetInputTimer", true);
			return 1;
		}
		return 0;
	}

	@Override
	public void backToGame() {
		LogUtils.i(TAG, "====backToGame=====");
		bringForeground(mAppName);
	}

	@Override
	public void startLiving(String livingId, String livingUrl,
                            final OnLivingListener listener) {
		if (isBackground)
			return;
		mOnLivingListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		// Assumes requestPrepare leaves mRequestManager set. The cloud id comes from HmcpManager,
		// not from the request manager.
		mRequestManager.requestStartLiving(cloudId, livingId, livingUrl, listener);
	}

	@Override
	public void stopLiving(String livingId, final OnLivingListener listener) {
		if (isBackground)
			return;
		mOnLivingListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		mRequestManager.requestStopLiving(cloudId, livingId, listener);
	}

	@Override
	public void getPinCode(final OnContronListener listener) {
		if (isBackground)
		    return;
		mOnContronListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		mRequestManager.requestPinCode(cloudId, listener);
	}

	@Override
	public void controlInternal(final Control controlPara, final OnContronListener listener) {
	    if (isBackground)
	        return;
		// The SDK must be initialised before anything else. A null Control is reported both to the
		// listener and as an error event.
		if (!HmcpManager.getInstance().INIT_SUCCESS) {
			if (listener != null) {
				listener.contronResult(false, ResourceManager.getString(R.string.Error_000003));
			}
			return;
		}
		if (controlPara == null) {
			String errorInfo = "Control parameters is null";
			if (listener != null) {
				listener.contronResult(false, errorInfo);
			}
			CountlyUtil.recordErrorEvent(errorInfo);
			return;
		}
		resetState();
		isGetContron = true;
		mOnContronListener = listener;
		requestPrepare();
		setErrorListener();
		mRequestManager.setUserInfo(mUserInfo);
		// Client location is stored in static fields on HmcpRequestManager, so it applies to later
		// requests as well.
		HmcpRequestManager.clientISP = controlPara.clientISP;
		HmcpRequestManager.clientProvince = controlPara.clientProvince;
		HmcpRequestManager.clientCity = controlPara.clientCity;
		String ip = "";
		boolean isAllowIpv6 = false;
		if (!TextUtils.isEmpty(ip) && controlPara.isIPV6) {
			isAllowIpv6 = true;
		}
		mRequestManager.requestContron(controlPara.cid, controlPara.pinCode, controlPara.accessKeyID, isAllowIpv6, listener, new OnGetContronResultListener() {

            @Override
            public void getContronResult(ContronResult result) {
                if (result != null) {
                    // The package name of the controlled app is kept so that backToGame can bring
                    // it to the foreground.
                    mAppName = result.pkgName;
                }
            }
        });
	}

	@Override
	public ELivingCapabilityStatus getLivingCapabilityStatus() {
		return mLivingCapabilityStatus;
	}
}
