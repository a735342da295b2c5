// Stand-in for the vendor WebRTC adapter's player callback (native WebRTC): what the stream's player reports.
package org.webrtc.privilin;

public interface HmPlayerCallback {
    void onFirstFrameArrival();

    void onDisconnect(String s);

    void onRtcError(String error);
}
