package com.privilin.hmcp.beans;

/**
 * Extra data the app hands to the instance.
 */
public class IntentExtraData {
    public String data;
}
