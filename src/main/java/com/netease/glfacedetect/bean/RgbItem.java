package com.netease.glfacedetect.bean;

import android.graphics.Color;

/**
 * One colour of the light sequence: its channels, how long it is held and how long the blend
 * into the next colour takes, both in ms.
 */
public class RgbItem {
    public int r;
    public int g;
    public int b;
    public long time;
    public long step_time;

    public RgbItem() {
    }

    public RgbItem(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getColor() {
        return Color.rgb(r, g, b);
    }
}
