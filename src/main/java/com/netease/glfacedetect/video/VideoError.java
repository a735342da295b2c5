/*
 * Maps each camera failure reason to a fixed integer code and a log message; parse turns a raw
 * code back into its constant and falls back to the unknown reason for any code not listed.
 */
package com.netease.glfacedetect.video;

/**
 * The reasons a CameraException gives, with the text that is logged for each.
 */
public enum VideoError {
    VIDEO_REASON_UNKNOWN(0, "unknown error"),
    VIDEO_REASON_FAILED_TO_CONNECT(1, "failed to open camera"),
    VIDEO_REASON_FAILED_TO_START_PREVIEW(2, "failed to start preview"),
    VIDEO_REASON_DISCONNECTED(3, "camera disconnected"),
    VIDEO_REASON_PICTURE_FAILED(4, "failed to take picture"),
    VIDEO_REASON_VIDEO_FAILED(5, "failed to take video"),
    VIDEO_REASON_NOT_EXIST(6, "no camera");

    private final int code;
    private final String msg;

    VideoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * An unknown reason parses to VIDEO_REASON_UNKNOWN.
     */
    public static VideoError parse(int reason) {
        // Linear scan over the seven constants; codes 0 to 6 are distinct, so at most one matches,
        // e.g. parse(3) gives VIDEO_REASON_DISCONNECTED.
        for (VideoError error : values()) {
            if (error.code == reason) {
                return error;
            }
        }
        return VIDEO_REASON_UNKNOWN;
    }
}
