/*
 * Video color spaces, each with its int code.
 */
package com.draletro.play.sdk;

public enum EColorSpace {
    VIDEO_CS_DEFAULT(0), VIDEO_CS_BT601(1), VIDEO_CS_BT709(2), VIDEO_CS_BT2020(3);

    public final int value;

    EColorSpace(int value) {
        this.value = value;
    }

    /**
     * Linear lookup by code: an unknown code such as 7 falls back to VIDEO_CS_DEFAULT, while 2
     * gives VIDEO_CS_BT709.
     */
    public static EColorSpace getColorSpaceByValue(int value) {
        for (EColorSpace cs : values()) {
            if (cs.value == value) {
                return cs;
            }
        }
        return VIDEO_CS_DEFAULT;
    }
}
