package com.privilin.hmcp.beans;

/**
 * One step of a mapped multi-point touch.
 */
public class PointCoord2 {
    public float x;
    public float y;
    public int keyType;
    public int runTime;
}
