/*
 * Holds a screen-capture scale factor, with a check on its range.
 */
package com.privilin.hmcp.beans;

public class CapScreenData {
    public float scalePercent = 0.00F;

    public static boolean isValid(CapScreenData capScreenData) {
        if (capScreenData == null) return false;
        // The valid range is 0.01 to 1 inclusive. For example, 0.5 passes, while the default 0.00
        // and 1.5 fail.
        if (capScreenData.scalePercent < 0.01F
                || capScreenData.scalePercent > 1) return false;
        return true;
    }


    @Override
    public String toString() {
        return "cap:" + scalePercent;
    }
}
