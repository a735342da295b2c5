package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;

import java.util.ArrayList;

/**
 * The one request client of the SDK's play session: the play's request data (user, extras,
 * resolution, play time), asking again for the instance, the access socket, and the requests of
 * control hand-over, live broadcast, stream-type switch and game user id.
 */
public class HmcpRequestManager extends HmcpRequest {

    public static final int ACTION_CONTRON = 401;
    public static final int ACTION_PIN_CODE = 402;
    public static final int ACTION_START_LIVING = 403;
    public static final int ACTION_STOP_LIVING = 404;
    public static final int ACTION_SWITCH_STREAM_TYPE = 405;
    public static final int ACTION_UPDATE_GAME_UID = 406;

    /** The shortest time an archive is kept after the play, as the app asked. */
    public static int mArchiveMinSeconds;

    private static volatile HmcpRequestManager sInstance;

    private Bundle mPlayBundle;
    private UserInfo mUserInfo;
    private IntentExtraData mExtraData;
    private String mConfigInfo;
    private String mResolutionId;
    private boolean isAhead;
    private CloudPlayInfo mCloudPlayInfo;
    private HmcpPlayerListener mPlayerListener;
    private boolean isAllowConnect2Access = true;
    private final ArrayList<String> mNetText = new ArrayList<>();

    private HmcpRequestManager(Context context) {
        super(context);
    }

    public static HmcpRequestManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HmcpRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new HmcpRequestManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void requestData(Bundle bundle) {
        mPlayBundle = new Bundle(bundle);
        isStopPlay = false;
        isAllowConnect2Access = true;
        if (mResolutionId != null && !mPlayBundle.containsKey("resolutionId")) {
            try {
                mPlayBundle.putInt("resolutionId", Integer.parseInt(mResolutionId));
            } catch (NumberFormatException e) {
                mResolutionId = null;
            }
        }
        super.requestData(mPlayBundle);
    }

    /** Asks the service again for the play's instance (the same cloud id keeps it). */
    public void getCloudService(int opType, int apiType) {
        if (mPlayBundle == null || isStopPlay) {
            return;
        }
        super.requestData(mPlayBundle);
    }

    public void getReCloudServiceRequestV2() {
        getCloudService(0, 1);
    }

    /** Asks the service for the instance's stream in another resolution. */
    public void switchResolution(String resolutionId, int switchType) {
        setResolutionID(resolutionId);
        if (mPlayBundle != null) {
            try {
                mPlayBundle.putInt("resolutionId", Integer.parseInt(resolutionId));
            } catch (NumberFormatException e) {
                return;
            }
            getCloudService(0, 1);
        }
    }

    /** The play ends: no more requests or access socket for it. */
    public void stopCloudService() {
        isStopPlay = true;
        forgetCloudId();
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
        }
    }

    public void setAllowConnect2Access(boolean allow) {
        isAllowConnect2Access = allow;
    }

    /** Opens the access socket again (after it was lost). */
    public void connect2Access(int apiType, boolean isReconnect) {
        if (isAllowConnect2Access && !isStopPlay) {
            reconnectAccess();
        }
    }

    /** A new request is refused while one for the instance is running. */
    public RequestPreCheck preCheck(int action) {
        RequestPreCheck check = new RequestPreCheck();
        if (isGetCloudServiceRequestV2Requesting()) {
            check.requestAllow = false;
            check.msg = "request " + action + " refused: a request for the instance is running";
        }
        return check;
    }

    public void initConfigInfo() {
        mConfigInfo = null;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setExtraData(IntentExtraData extraData) {
        mExtraData = extraData;
    }

    public void setResolutionID(String resolutionId) {
        mResolutionId = resolutionId;
    }

    public void setIsAhead(boolean ahead) {
        isAhead = ahead;
    }

    public void setmPlayTime(int playTime) {
        if (mPlayBundle != null) {
            mPlayBundle.putLong("playTime", playTime);
        }
    }

    public void setCloudPlayInfo(CloudPlayInfo cloudPlayInfo) {
        mCloudPlayInfo = cloudPlayInfo;
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }

    /** The transfer socket is not opened by this service. */
    public boolean getTransferOpen() {
        return false;
    }

    /** Timings of the play's steps (url asked, answered), for the app's network report. */
    public void setStartNetData(String name, String url, long time) {
        mNetText.add(name + " start " + time);
    }

    public void setResultNetData(String name, String result, String error, long startTime) {
        mNetText.add(name + " " + result + " " + error + " " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public ArrayList<String> getNetText() {
        return new ArrayList<>(mNetText);
    }

    public void clearNetText() {
        mNetText.clear();
    }

    private JSONObject newPlayRequest(int action, String cid) {
        JSONObject request = newRequest(action);
        request.put("cid", cid);
        request.put("accessKeyId", getAccessKeyId());
        return request;
    }

    /**
     * Takes over the play of another device by its cloud id and pin code. Once the service accepts,
     * this play holds that instance: the stream comes on its access socket (operation 55).
     */
    public void requestContron(String cid, String pinCode, String accessKeyId, boolean isIPV6,
                               final OnContronListener contronListener, final OnGetContronResultListener resultListener) {
        JSONObject request = newPlayRequest(ACTION_CONTRON, cid);
        if (accessKeyId != null && !accessKeyId.isEmpty()) {
            request.put("accessKeyId", accessKeyId);
        }
        request.put("pinCode", pinCode);
        request.put("isIPV6", isIPV6);
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                resultListener.getContronResult(response.toJavaObject(ContronResult.class));
                takeInstance(response.getString("cid"), response.getString("accessUrl"));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                contronListener.contronResult(false, errorMsg);
            }
        });
    }

    /**
     * Asks the service for the pin code another device needs to take over this play; the pin
     * comes on the access socket (operation 52).
     */
    public void requestPinCode(final String cid, final OnContronListener listener) {
        post(newPlayRequest(ACTION_PIN_CODE, cid), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.pinCodeResult(false, cid, "", errorMsg);
            }
        });
    }

    /** The live broadcast's start and stop results come on the access socket (operations 51, 53). */
    public void requestStartLiving(String cid, String controlText, String streamUrl, final OnLivingListener listener) {
        JSONObject request = newPlayRequest(ACTION_START_LIVING, cid);
        request.put("controlText", controlText);
        request.put("streamUrl", streamUrl);
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.start(false, errorMsg);
            }
        });
    }

    public void requestStopLiving(String cid, String controlText, final OnLivingListener listener) {
        JSONObject request = newPlayRequest(ACTION_STOP_LIVING, cid);
        request.put("controlText", controlText);
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.stop(false, errorMsg);
            }
        });
    }

    /** Asks the service to stream the instance the other way (WebRTC/RTMP). */
    public void getSwitchStreamTypeRequest(final OnGetSwitchStreamTypeResultListener listener) {
        post(newPlayRequest(ACTION_SWITCH_STREAM_TYPE, getCloudId()), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                listener.getSwitchStremTypeResult(response.toJavaObject(GetSwitchStreamTypeResult.class));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.getSwitchStremTypeResult(new GetSwitchStreamTypeResult());
            }
        });
    }

    /**
     * Tells the service the game's new user (cToken, uid) of the play; once it is taken, asking
     * again for the instance carries the new cToken.
     */
    public void updateGameUID(final Bundle bundle, final OnUpdataGameUIDListener listener) {
        JSONObject request = newPlayRequest(ACTION_UPDATE_GAME_UID, getCloudId());
        request.put("cToken", bundle.getString("cToken"));
        request.put("userId", bundle.getString("userId"));
        post(request, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                String cToken = bundle.getString("cToken");
                if (mPlayBundle != null && cToken != null && !cToken.isEmpty()) {
                    mPlayBundle.putString("cToken", cToken);
                }
                listener.success(true);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.fail(errorMsg);
            }
        });
    }
}
