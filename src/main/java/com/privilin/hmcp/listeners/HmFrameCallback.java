package com.privilin.hmcp.listeners;

/**
 * Gets the stream's decoded frames.
 */
public interface HmFrameCallback {
    void onFrame(byte[] data, int width, int height);
}
