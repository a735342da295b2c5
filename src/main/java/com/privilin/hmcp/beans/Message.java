package com.privilin.hmcp.beans;

/**
 * A message of the service's websockets: its type and its JSON payload text.
 */
public class Message {

    public int type;
    public String payload;
    /** The message's id the service acknowledges with. */
    public int ack;

    @Override
    public String toString() {
        return "Message{type=" + type + ", payload=" + payload + "}";
    }
}
