package com.privilin.hmcp.beans;

/**
 * The service's answer to a keep-alive request.
 */
public class KeepAlivePayload {
    public boolean flag;
}
