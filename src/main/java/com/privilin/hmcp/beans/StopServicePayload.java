package com.privilin.hmcp.beans;

/**
 * The service's stop notice.
 */
public class StopServicePayload {
    public StopServicePayloadData data;
}
