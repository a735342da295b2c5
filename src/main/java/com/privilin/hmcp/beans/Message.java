package com.privilin.hmcp.beans;

/**
 * A message of the service's websockets: its type and its JSON payload text.
 */
public class Message {

    public int type;
    public String payload;

    @Override
    public String toString() {
        return "Message{type=" + type + ", payload=" + payload + "}";
    }
}
