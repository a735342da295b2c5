package com.privilin.hmcp.beans;

/**
 * An input method on the instance; isDefault is 1 for the instance's default one.
 */
public class IMEBean {

    public String name;
    public int isDefault;
}
