package com.privilin.hmcp.beans;

/**
 * The IME messages exchanged with the instance: type, event, payload, and the answer's code and
 * message.
 */
public class BaseSwitchIMEMessageProtocol {

    public String type;
    public String event;
    public String payload;
    public String code;
    public String message;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
