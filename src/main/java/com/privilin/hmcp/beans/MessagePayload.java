package com.privilin.hmcp.beans;

/**
 * Payload of a message to the service (e.g. the exit notice).
 */
public class MessagePayload {
    public int code;
    public String description;
    public String uid;
}
