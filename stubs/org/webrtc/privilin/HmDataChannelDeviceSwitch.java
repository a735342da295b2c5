// Stand-in for the vendor WebRTC data-channel switch (native WebRTC data channel): whether input goes over the data channel, by the rollout percentage for the cloud id.
package org.webrtc.privilin;

public class HmDataChannelDeviceSwitch {

    private static final HmDataChannelDeviceSwitch sInstance = new HmDataChannelDeviceSwitch();
    private volatile int mPercent;
    private String mCloudId = "";

    public static HmDataChannelDeviceSwitch getInstance() {
        return sInstance;
    }

    public boolean isDataChannelEnable() {
        return mPercent > 0 && Math.abs(mCloudId.hashCode() % 100) < mPercent;
    }

    /** The percentage of cloud ids whose input goes over the data channel. */
    public void setEnablePara(String para) {
        try {
            mPercent = Integer.parseInt(para);
        } catch (NumberFormatException e) {
            mPercent = 0;
        }
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId == null ? "" : cloudId;
    }
}
