package com.privilin.hmcp.beans;

/**
 * When the service stopped.
 */
public class StopServicePayloadData {
    public String endTimeText;
}
