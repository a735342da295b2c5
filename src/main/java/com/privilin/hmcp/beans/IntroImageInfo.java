package com.privilin.hmcp.beans;

/**
 * The game's intro picture the service names.
 */
public class IntroImageInfo {
    public String url;
}
