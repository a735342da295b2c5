package com.privilin.hmcp.beans;

/**
 * Why the instance's state changed.
 */
public class StateChangePayloadData {
    public String stateChangeReason;
}
