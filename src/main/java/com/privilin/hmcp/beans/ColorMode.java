package com.privilin.hmcp.beans;

/**
 * The picture's colour mode (0 normal, 1 the colour-blind friendly one).
 */
public class ColorMode {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
