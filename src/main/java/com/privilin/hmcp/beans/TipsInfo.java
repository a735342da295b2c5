package com.privilin.hmcp.beans;

/**
 * A tip the service gives to show while waiting.
 */
public class TipsInfo {
    public String content;
}
