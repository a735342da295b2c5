package com.netease.glfacedetect.video.options;

/**
 * Interface for all the controls that can be configured
 * in the camera.
 */
public interface Control {}
