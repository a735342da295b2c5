/*
 * Draws a texture with given vertex and texture-coordinate buffers by delegating to a
 * TextureRenderer and ShaderProgram that it creates on first use and frees on release.
 */
package com.netease.cc.newlive.gl;

import java.nio.FloatBuffer;

public class TextureDrawer {
    private TextureRenderer filterRenderer = null;
    private ShaderProgram filterState = null;

    public int render(int texture, FloatBuffer vertexBuffer, FloatBuffer inputTexCoordBuffer) {
        // Both helpers are created lazily, so render builds them again after release; the return
        // value is always 0.
        if (this.filterRenderer == null) {
            this.filterRenderer = new TextureRenderer();
        }

        if (this.filterState == null) {
            this.filterState = new ShaderProgram();
        }

        this.filterRenderer.drawClearing(texture, null, this.filterState, vertexBuffer, inputTexCoordBuffer, false);
        return 0;
    }

    public void release() {
        if (this.filterState != null) {
            this.filterState.release();
            this.filterState = null;
        }

        if (this.filterRenderer != null) {
            this.filterRenderer.release();
            this.filterRenderer = null;
        }
    }

    public void destroy() {
        this.release();
    }
}
