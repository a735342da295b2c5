/*
 * Plain holder, with public fields and no logic, of the stream data the service sends for a play:
 * stream, input and screen urls, WebRTC signalling, the offered resolution, and timing and tip
 * fields. SwitchStreamTypeData carries it in playData when the stream type is switched.
 */
package com.privilin.hmcp.beans;

/**
 * The stream of an instance and the play's timings as the service sends them.
 */
public class PlayStreamPayloadData {
    public int ahead;
    public int countDown;
    public String encryption;
    public boolean finishByServer;
    public String finishTip;
    public String formatter;
    public String idcId;
    public String idcName;
    public String inputUrl;
    public String masterId;
    public String pin;
    public long playingTime;
    public ResolutionInfo resolutionInfo;
    public String screenRecordUrl;
    public String screenUrl;
    public String sdkDisplayInfo;
    public String signalV2Url;
    public String streamType;
    public int supportLiving;
    public String tip;
    public int type;
    public WebRtcInfo webRtcInfo;
    public boolean reconnectStream;
    public boolean restore;
    public String videoUrl;
    public String audioUrl;
    public String host;
    public int pingSize;
    public int pingTimes;
    public int traceTimes;
}
