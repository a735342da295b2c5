/*
 * Records which steps of a WebRTC play's start have been reached, as eight flags on top of the
 * base play info. reset clears them together with the base state, and toStatusCode appends them to
 * the base code, so one string shows how far the start got.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.CloudPlayInfo;

/**
 * A WebRTC play's start steps: signalling, offer/answer, candidates, connection.
 */
public class RtcCloudPlayInfo extends CloudPlayInfo {

    public boolean isSignalConnectSuccess;
    public boolean isReceiveOffer;
    public boolean isSendAnswer;
    public boolean isReceiveCandidate;
    public boolean isSendCandidate;
    public boolean isWebrtcConnectSuccess;
    public boolean isWebrtcConnectFailed;
    public boolean isWebrtcConnectTimeout;

    @Override
    public void reset() {
        // The base state is cleared before the flags, so a reused info starts the next play with
        // every step unset.
        super.reset();
        isSignalConnectSuccess = false;
        isReceiveOffer = false;
        isSendAnswer = false;
        isReceiveCandidate = false;
        isSendCandidate = false;
        isWebrtcConnectSuccess = false;
        isWebrtcConnectFailed = false;
        isWebrtcConnectTimeout = false;
    }

    @Override
    public String toStatusCode() {
        // The base code comes first and the flags follow in declaration order, so each flag has a
        // fixed place in the string; reordering or inserting flags shifts every later one.
        return super.toStatusCode() + bit(isSignalConnectSuccess) + bit(isReceiveOffer) + bit(isSendAnswer)
                + bit(isReceiveCandidate) + bit(isSendCandidate) + bit(isWebrtcConnectSuccess)
                + bit(isWebrtcConnectFailed) + bit(isWebrtcConnectTimeout);
    }
}
