package com.privilin.hmcp.beans;

/**
 * Whether a request may be sent now, and why not.
 */
public class RequestPreCheck {
    public boolean requestAllow = true;
    public String msg;
}
