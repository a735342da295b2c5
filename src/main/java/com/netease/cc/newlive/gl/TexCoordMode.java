/*
 * Orientation choices for RenderGeometry.getTextureCoords; the shown callers pass only NORMAL.
 */
package com.netease.cc.newlive.gl;

public enum TexCoordMode {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;
}
