package com.privilin.hmcp.beans;

/**
 * The service's notice of an instance state change.
 */
public class StateChangePayload {
    public StateChangePayloadData data;
}
