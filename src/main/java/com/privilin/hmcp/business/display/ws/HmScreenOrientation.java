package com.privilin.hmcp.business.display.ws;

/**
 * The screen orientation sent to the instance: the ROM orientation (0 or 3) and the display rotation (0..3).
 */
public class HmScreenOrientation {

    public int orientation;
    public int rotation;

    public HmScreenOrientation() {
    }

    public HmScreenOrientation(int orientation, int rotation) {
        this.orientation = orientation;
        this.rotation = rotation;
    }
}
