package com.netease.glfacedetect.video;

/**
 * Preview resolution classes that GLGetPreviewParaUtil picks sizes for.
 */
public enum GLVideoQuality {
    LOW, MEDIUM, HIGH
}
