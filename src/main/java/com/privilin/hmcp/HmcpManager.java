package com.privilin.hmcp;

/**
 * The SDK's entry: its version, whether it is initialised, and the cloud id of the current play.
 */
public class HmcpManager {

    private static final String SDK_VERSION = "1.0.0";
    private static volatile HmcpManager sInstance;

    public boolean INIT_SUCCESS;
    private volatile String mCloudId = "";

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

    /** The cloud id of the play going on; "" when none. */
    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId == null ? "" : cloudId;
    }
}
