/*
 * Wraps the GLES20 calls the renderers need: uploading bitmaps into 2D textures, creating external
 * OES textures, building shader programs and unbinding after a pass. All three loadTexture
 * overloads end in the three-argument one, where -1 means "allocate a new texture" and any other
 * id is reused. createProgram compiles both shaders through loadShader, links them, and deletes
 * the shader objects whatever the result. Every texture this class creates gets the same linear
 * filtering and edge clamping from setTextureParams.
 */
package com.netease.cc.newlive.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.netease.cc.newlive.utils.LogUtil;

/**
 * GL calls shared by the renderers; all of them need the caller's GL context to be current.
 */
public class GlHelper {

    /**
     * Tag for the compile and link failure lines in the log.
     */
    private static final String TAG = "GlHelper";

    /**
     * Always creates a new texture, because -1 is passed, and leaves the bitmap alive.
     */
    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, -1, false);
    }

    /**
     * Keeps the bitmap alive after the upload.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId) {
        return loadTexture(bitmap, usedTextureId, false);
    }

    /**
     * Uploads the bitmap into usedTextureId, or into a new texture when that is -1, and returns
     * the texture; recycle frees the bitmap after the upload.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            // Nothing is uploaded and the id comes back unchanged, so a caller passing -1 gets -1
            // back.
            return usedTextureId;
        }
        int textureId = usedTextureId;
        if (textureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            setTextureParams(GLES20.GL_TEXTURE_2D);
            // texImage2D allocates the texture's storage at the bitmap's size.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // texSubImage2D writes into storage that already exists, starting at the origin. The
            // bitmap must fit inside the size the texture was first given: a 200x100 texture takes
            // a 200x100 bitmap or a smaller one.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            // Recycling waits until here because GLUtils reads the bitmap's pixels during the
            // upload.
            bitmap.recycle();
        }
        return textureId;
    }

    public static int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // An external OES texture can only be sampled with linear or nearest filtering and clamp
        // wrapping, which setTextureParams gives it.
        setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return textures[0];
    }

    public static void deleteTextures(int[] textures) {
        // Deletes every id in the array; GL ignores ids that are 0.
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    /** Compiles and links the two shaders; 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Returns 0 before any program is created.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after the link is allowed: GL only marks attached shaders for deletion and
        // frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] != GLES20.GL_TRUE) {
            LogUtil.LOGE(TAG, "link program failed " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** Unbinds what a render pass left bound and hands the commands to the GPU. */
    public static void finishRender() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glFlush();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE, meaning the compile failed; the info log says why.
        if (status[0] == 0) {
            LogUtil.LOGE(TAG, "compile shader failed " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void setTextureParams(int target) {
        // Without mipmaps, GL's default minifying filter leaves the texture incomplete, so it
        // samples as black. Linear filtering avoids that. Clamp-to-edge is what GLES 2.0 requires
        // for non-power-of-two sizes.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
