package com.privilin.hmcp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnNetDiagnoseListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: its version, its sign-in with the service, the settings that brings, and the
 * cloud id of the current play.
 */
public class HmcpManager {

    private static final String TAG = "HmcpManager";
    private static final String SDK_VERSION = "1.0.0";
    private static volatile HmcpManager sInstance;

    public static boolean INIT_SUCCESS;
    private volatile String mCloudId = "";
    private String mAccessKey;
    private List<ResolutionInfo> mResolutionDatas = new ArrayList<>();
    /** The render view the service asks for: 1 a SurfaceView, 2 a TextureView. */
    private int mVideoViewType = 1;
    private volatile boolean isRtcStream;
    private static volatile boolean isSpeedTesting;
    /** Phone models whose stream always closes in the background. */
    public List<String> surfaceTypeList = new ArrayList<>();
    /** The settings the service keeps for the app ("appConfig" of the init answer). */
    private JSONObject mAppConfig = new JSONObject();

    public static HmcpManager getInstance() {
        if (sInstance == null) {
            synchronized (HmcpManager.class) {
                if (sInstance == null) {
                    sInstance = new HmcpManager();
                }
            }
        }
        return sInstance;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Signs the SDK in with the app's access key; plays start once that succeeded.
     */
    public void init(Context context, String accessKey) {
        mAccessKey = accessKey;
        CountlyUtil.mAccessKey = accessKey;
        ResourceManager.getInstance().init(context);
        init(context, new OnInitCallBackListener() {
            @Override
            public void success() {
                LogUtils.i(TAG, "init success");
            }

            @Override
            public void fail(String errorMessage) {
                LogUtils.e(TAG, "init fail " + errorMessage);
            }
        });
    }

    public void init(Context context, final OnInitCallBackListener listener) {
        HmcpRequestManager.getInstance(context).init(mAccessKey, new OnInitCallBackListener() {
            @Override
            public void success() {
                INIT_SUCCESS = true;
                listener.success();
            }

            @Override
            public void fail(String errorMessage) {
                INIT_SUCCESS = false;
                listener.fail(errorMessage);
            }
        });
    }

    /** Takes the settings of the service's init answer. */
    public void setConfig(JSONObject config) {
        List<ResolutionInfo> list = config.getJSONArray("resolutionList") == null ? null
                : config.getJSONArray("resolutionList").toJavaList(ResolutionInfo.class);
        mResolutionDatas = list == null ? new ArrayList<>() : list;
        if (config.containsKey("videoViewType")) {
            mVideoViewType = config.getIntValue("videoViewType");
        }
        List<String> models = config.getJSONArray("surfaceTypeList") == null ? null
                : config.getJSONArray("surfaceTypeList").toJavaList(String.class);
        surfaceTypeList = models == null ? new ArrayList<>() : models;
        JSONObject appConfig = config.getJSONObject("appConfig");
        mAppConfig = appConfig == null ? new JSONObject() : appConfig;
        // the DNS take-over of the RTMP stream's hosts; each play's instance draws whether it uses it
        DnsManager.getInstance().config(
                longOr(config, "dnsGetTimeout", DnsManager.DEFAULT_DNS_GET_TIME_OUT),
                longOr(config, "dnsCheckInterval", DnsManager.DEFAULT_DNS_CHECK_INTERVAL),
                longOr(config, "resetIpv6FlagTime", DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME),
                longOr(config, "grayEnablePercent", DnsManager.DEFAULT_DNS_GRAY_ENABLE_PERCENT),
                config.getBooleanValue("iPV4Priority"), config.getBooleanValue("openResolveIp"),
                config.getBooleanValue("openAsyncParser"));
    }

    private static long longOr(JSONObject config, String key, long defaultValue) {
        Long value = config.getLong(key);
        return value == null ? defaultValue : value;
    }

    public JSONObject getAppConfig() {
        return mAppConfig;
    }

    /** The service asked to test the network: host reachability, reported to the analytics. */
    public void doNetPing(final String host, final int times, final int size, final OnNetDiagnoseListener listener) {
        new Thread(() -> {
            int reached = 0;
            for (int i = 0; i < Math.max(1, times); i++) {
                try {
                    if (java.net.InetAddress.getByName(host).isReachable(1000)) {
                        reached++;
                    }
                } catch (java.io.IOException e) {
                    LogUtils.d(TAG, "ping " + host + ": " + e.getMessage());
                }
            }
            String result = "ping " + host + " " + reached + "/" + Math.max(1, times);
            CountlyUtil.recordEvent("12901", result);
            if (listener != null) {
                listener.onResult(result);
            }
        }, "hmcp-ping").start();
    }

    /** The route to the stream's host, as far as the phone can tell without raw sockets: its address. */
    public void doTraceRoute(Context context, final String url, final int times, final OnNetDiagnoseListener listener) {
        new Thread(() -> {
            String host = android.net.Uri.parse(url).getHost();
            String result;
            try {
                result = "trace " + host + " -> " + java.net.InetAddress.getByName(host).getHostAddress();
            } catch (java.io.IOException | IllegalArgumentException e) {
                result = "trace " + host + " failed: " + e.getMessage();
            }
            CountlyUtil.recordEvent("12902", result);
            if (listener != null) {
                listener.onResult(result);
            }
        }, "hmcp-trace").start();
    }

    public int getVideoViewType() {
        return mVideoViewType;
    }

    /** Whether the play going on streams over WebRTC (else RTMP). */
    public boolean isRtcStream() {
        return isRtcStream;
    }

    public void setRtcStream(boolean rtcStream) {
        isRtcStream = rtcStream;
    }

    public static boolean isSpeedTesting() {
        return isSpeedTesting;
    }

    public void stopSpeedTesting() {
        isSpeedTesting = false;
    }

    /** Nothing of an advert is downloaded while a play runs. */
    public void stopAdvertDownload() {
        LogUtils.i(TAG, "no advert download running");
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return mResolutionDatas;
    }

    /** The cloud id of the play going on; "" when none. */
    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId == null ? "" : cloudId;
    }
}
