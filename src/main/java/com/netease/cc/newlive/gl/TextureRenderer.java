package com.netease.cc.newlive.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the current target with a ShaderProgram, blending by alpha so that
 * logos and stickers drawn after the video keep their transparency.
 */
public class TextureRenderer {

    /**
     * The target is not cleared: rects drawn one after another stack up. Afterwards the texture
     * and attribute arrays are unbound again unless keepBound is set.
     */
    public void drawClearing(int texture, float[] unusedMatrix, ShaderProgram shader, FloatBuffer vertices,
                             FloatBuffer textureCoords, boolean keepBound) {
        GLES20.glUseProgram(shader.program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        vertices.position(0);
        GLES20.glVertexAttribPointer(shader.positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(shader.positionHandle);
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(shader.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(shader.textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(shader.textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (!keepBound) {
            GLES20.glDisableVertexAttribArray(shader.positionHandle);
            GLES20.glDisableVertexAttribArray(shader.textureCoordHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        GLES20.glUseProgram(0);
    }
}
