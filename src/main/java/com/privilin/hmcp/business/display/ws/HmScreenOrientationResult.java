package com.privilin.hmcp.business.display.ws;

/**
 * The instance's answer to an orientation message: its type, code and message.
 */
public class HmScreenOrientationResult {

    public String type;
    public int code;
    public String message;
}
