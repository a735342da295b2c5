package com.privilin.hmcp.beans;

/**
 * The phone's position handed to the instance.
 */
public class GPSData {

    public float longitude;
    public float latitude;
}
