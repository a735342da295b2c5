package com.privilin.hmcp.beans;

/**
 * Where the WebRTC stream is signalled.
 */
public class WebRtcInfo {
    public String coTurnUrl;
    public String roomId;
    public String signalUrl;
}
