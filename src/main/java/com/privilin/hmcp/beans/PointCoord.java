package com.privilin.hmcp.beans;

import java.util.List;

/**
 * A mapped touch point: position, stick radius/speed, multi-point path, key.
 */
public class PointCoord {
    public float x;
    public float y;
    public float oX;
    public float oY;
    public float rx;
    public float ry;
    public float sp;
    public int keyCode;
    public boolean isFn;
    public List<PointCoord2> pointList;
}
