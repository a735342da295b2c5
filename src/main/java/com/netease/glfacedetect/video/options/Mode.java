package com.netease.glfacedetect.video.options;

/**
 * Whether the camera session is set up for pictures or for video.
 */
public enum Mode implements Control {
    PICTURE, VIDEO
}
