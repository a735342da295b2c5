// Stand-in for the vendor WebRTC adapter's streamer callback (native WebRTC): what the signalling and the stream report.
package org.webrtc.privilin;

import org.json.JSONObject;

public interface HmStreamerCallback {
    void onConnected();

    void onConnectFailed(String s);

    void onSignalStatus(String s);

    void onSignalConnected();

    void onSignalDisconnected();

    void onSignalV2Status(String s);

    void onSignalV2Connected();

    void onSignalV2Disconnected();

    void onSignalV2RecvOffer();

    void onSignalSendMessage(String to, String eventName, JSONObject jsObject);

    void onSignalReceiveMessage(String type, String data);

    void onCreateAnswer();

    void onCatchExceptionMsg(String exceptionMsg, boolean reportOnly);

    void onCurrentIpAddress(JSONObject ipList);

    void onFps(int fps);

    void onBitrate(long bitrate);

    void onFrameDecode(int time);

    void onFrameResolution(long width, long heigh);

    void onIDRArrived(long l);

    void onIDRDecoded(long l);

    void onIDRReadyToRender(long l);

    void onIDRRendered(long l);

    void onExitGame();

    void reportFrameDelayInfo(String frameDelayInfo);

    void notifyStasticInfo(int what, long num, String str);

    void onDelayInfoNeedSend(HmFrameDelayInfo hmFrameDelayInfo);
}
