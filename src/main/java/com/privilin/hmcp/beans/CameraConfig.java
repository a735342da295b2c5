package com.privilin.hmcp.beans;

/**
 * How the instance's camera requests are checked on the phone.
 */
public class CameraConfig {
    public boolean permissionCheckEachTimeLocal;
}
