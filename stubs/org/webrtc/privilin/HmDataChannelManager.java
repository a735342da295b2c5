// Stand-in for the vendor WebRTC data-channel manager (native WebRTC data channel): the devices on the stream's data channel by name.
package org.webrtc.privilin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HmDataChannelManager {

    public interface HmOnDCDeviceStateChangeListener {
        void onAdd(HmDCDevice device);

        void onRemove(HmDCDevice device);
    }

    private static final HmDataChannelManager sInstance = new HmDataChannelManager();
    private final Map<String, HmDCDevice> mDevices = new ConcurrentHashMap<>();
    private HmOnDCDeviceStateChangeListener mListener;

    public static HmDataChannelManager getInstance() {
        return sInstance;
    }

    public void setHmOnDCDeviceStateChangeListener(HmOnDCDeviceStateChangeListener listener) {
        mListener = listener;
    }

    public HmDCDevice getHmDCDeviceByName(String name) {
        return mDevices.get(name);
    }

    public void addDevice(HmDCDevice device) {
        mDevices.put(device.getName(), device);
        if (mListener != null) {
            mListener.onAdd(device);
        }
    }

    public void removeDevice(String name) {
        HmDCDevice device = mDevices.remove(name);
        if (device != null && mListener != null) {
            mListener.onRemove(device);
        }
    }
}
