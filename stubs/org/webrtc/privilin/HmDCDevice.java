// Stand-in for the vendor WebRTC data-channel device (native WebRTC data channel): a named device on the stream's data channel.
package org.webrtc.privilin;

public class HmDCDevice {

    private final String mName;

    public HmDCDevice(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
