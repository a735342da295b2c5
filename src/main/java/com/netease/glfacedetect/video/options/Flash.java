package com.netease.glfacedetect.video.options;

/**
 * Flash modes of the camera.
 */
public enum Flash implements Control {
    OFF, ON, AUTO, TORCH
}
