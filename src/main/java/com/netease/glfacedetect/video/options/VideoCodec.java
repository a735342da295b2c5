/*
 * Lists the encoder choices with fixed integer codes; value and fromValue convert between an entry
 * and its code.
 */
package com.netease.glfacedetect.video.options;

public enum VideoCodec implements Control {

    DEVICE_DEFAULT(0),
    H_263(1),
    H_264(2);

    public static final VideoCodec DEFAULT = DEVICE_DEFAULT;

    private int value;
    VideoCodec(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static VideoCodec fromValue(int value) {
        VideoCodec[] list = values();
        for (VideoCodec action : list) {
            if (action.value() == value) return action;
        }
        // Codes other than 0, 1 or 2 give null.
        return null;
    }
}
