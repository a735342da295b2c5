/*
 * Supplies quad coordinates in triangle-strip order, so one 4-vertex strip covers the whole
 * target. getTextureCoords picks the base array for a rotation, then flip always returns a new
 * copy. The private rotation tables are therefore never handed out or changed. The public arrays
 * are handed out directly and shared.
 */
package com.netease.cc.newlive.gl;

/**
 * Vertex and texture coordinates of a full-screen quad (triangle strip: bottom-left,
 * bottom-right, top-left, top-right) and their rotated or mirrored variants.
 */
public class RenderGeometry {

    /**
     * Clip-space corners from -1 to 1, given as x,y pairs.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture-space corners with the origin at the bottom left; each pair belongs to the vertex
     * pair at the same index.
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * These four names point to the same two array objects as VERTEX_COORDS and TEXTURE_COORDS, so
     * writing through any of them changes all of them.
     */
    public static final float[] RECT_VERTICES = VERTEX_COORDS;

    public static final float[] RECT_TEXTURE_COORDS = TEXTURE_COORDS;

    public static final float[] FULL_VERTICES = VERTEX_COORDS;

    public static final float[] FULL_TEXTURE_COORDS = TEXTURE_COORDS;

    /**
     * For rotation 90, the bottom-left vertex samples (1,0) and the top-right samples (0,1).
     */
    private static final float[] ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    private static final float[] ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    private static final float[] ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * Any mode other than the three rotations uses the unrotated coordinates. Example: ROTATION_90
     * with flipHorizontal turns the first pair (1,0) into (0,0).
     */
    public static float[] getTextureCoords(TexCoordMode mode, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (mode) {
            case ROTATION_90:
                coords = ROTATED_90;
                break;
            case ROTATION_180:
                coords = ROTATED_180;
                break;
            case ROTATION_270:
                coords = ROTATED_270;
                break;
            default:
                coords = TEXTURE_COORDS;
                break;
        }
        return flip(coords, flipHorizontal, flipVertical);
    }

    /** A mirrored copy: x becomes 1 - x, y becomes 1 - y; the input is left as it is. */
    public static float[] flip(float[] coords, boolean flipHorizontal, boolean flipVertical) {
        float[] result = coords.clone();
        // The bound i + 1 < length means a lone trailing value in an odd-length array is copied
        // unchanged.
        for (int i = 0; i + 1 < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
