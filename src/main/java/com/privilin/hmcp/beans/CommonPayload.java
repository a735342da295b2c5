package com.privilin.hmcp.beans;

/**
 * A service operation's payload with its queue or interval data.
 */
public class CommonPayload {
    public CommonPayloadData data;
}
