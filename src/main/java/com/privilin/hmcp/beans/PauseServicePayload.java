package com.privilin.hmcp.beans;

/**
 * The service's notice of an upcoming stop.
 */
public class PauseServicePayload {
    public PauseServicePayloadData data;
}
