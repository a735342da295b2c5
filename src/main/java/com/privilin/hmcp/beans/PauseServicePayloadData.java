package com.privilin.hmcp.beans;

/**
 * When the service stops.
 */
public class PauseServicePayloadData {
    public String timeStr;
}
