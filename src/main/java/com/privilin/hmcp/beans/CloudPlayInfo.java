package com.privilin.hmcp.beans;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * How far a play's start got (stream url, video on), as a status code for the reports. It stops
 * recording once the stream is up.
 */
public class CloudPlayInfo {

    public boolean isGetOperationFiveSuccess;
    public boolean isGetStreamUrlSuccess;
    public boolean isMatchStreamType;
    public boolean isTurnOnVideoSuccess;
    public boolean isVideoConnectSuccess;
    public boolean isAudioConnectSuccess;
    public String reportStatusCode = "";
    protected boolean isEnable = true;
    protected WebSocketManager mWebSocketManager;

    public void setWebSocketManager(WebSocketManager webSocketManager) {
        mWebSocketManager = webSocketManager;
    }

    public void disable() {
        reportStatusCode = toStatusCode();
        isEnable = false;
    }

    public void reset() {
        isGetOperationFiveSuccess = false;
        isGetStreamUrlSuccess = false;
        isMatchStreamType = false;
        isTurnOnVideoSuccess = false;
        isEnable = true;
    }

    public void syncStatus(CloudPlayInfo other) {
        if (other == null) {
            return;
        }
        isGetOperationFiveSuccess = other.isGetOperationFiveSuccess;
        isGetStreamUrlSuccess = other.isGetStreamUrlSuccess;
        isMatchStreamType = other.isMatchStreamType;
        isTurnOnVideoSuccess = other.isTurnOnVideoSuccess;
        reportStatusCode = other.reportStatusCode;
    }

    /** The access socket answers its pings (true when no socket is known). */
    public boolean isPingPongNormal() {
        return mWebSocketManager == null || mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
    }

    /** One digit per step reached: operation 5, stream url, stream type, video on. */
    public String toStatusCode() {
        return bit(isGetOperationFiveSuccess) + bit(isGetStreamUrlSuccess) + bit(isMatchStreamType) + bit(isTurnOnVideoSuccess);
    }

    protected static String bit(boolean b) {
        return b ? "1" : "0";
    }
}
