package com.privilin.hmcp.utils;

/**
 * A gamepad stick's position: inside the unit circle it is sent as it is, outside it is pulled
 * back onto the circle.
 */
public class TrackBallUtil {

    /** Whether the stick's point lies within the unit circle. */
    public static boolean distencePC(float x, float y) {
        return x * x + y * y <= 1f;
    }

    /** The point on the unit circle in the stick's direction, as "x", "y". */
    public static String[] getPCdistence(float x, float y) {
        double length = Math.sqrt(x * x + y * y);
        if (length == 0) {
            return new String[]{"0", "0"};
        }
        return new String[]{String.valueOf((float) (x / length)), String.valueOf((float) (y / length))};
    }
}
