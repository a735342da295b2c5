package com.privilin.hmcp.websocket.types;

/**
 * Settings of a websocket connection: keep-alive pings (seconds) and the TLS protocols.
 */
public class WebSocketOptions {

    private int mAutoPingInterval = 10;
    private int mAutoPingTimeout = 5;
    private int mAutoPingTimeoutCountMax = 1;
    private String[] mTLSEnabledProtocols;

    public int getAutoPingInterval() {
        return mAutoPingInterval;
    }

    public void setAutoPingInterval(int autoPingInterval) {
        mAutoPingInterval = autoPingInterval;
    }

    public int getAutoPingTimeout() {
        return mAutoPingTimeout;
    }

    public void setAutoPingTimeout(int autoPingTimeout) {
        mAutoPingTimeout = autoPingTimeout;
    }

    public int getAutoPingTimeoutCountMax() {
        return mAutoPingTimeoutCountMax;
    }

    /** How many pings in a row may go unanswered before the connection counts as lost. */
    public void setAutoPingTimeoutCountMax(int autoPingTimeoutCountMax) {
        mAutoPingTimeoutCountMax = autoPingTimeoutCountMax;
    }

    public String[] getTLSEnabledProtocols() {
        return mTLSEnabledProtocols;
    }

    public void setTLSEnabledProtocols(String[] protocols) {
        mTLSEnabledProtocols = protocols;
    }
}
