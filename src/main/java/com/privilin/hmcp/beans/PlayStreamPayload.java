package com.privilin.hmcp.beans;

/**
 * A service operation's payload about the stream.
 */
public class PlayStreamPayload {
    public PlayStreamPayloadData data;
}
