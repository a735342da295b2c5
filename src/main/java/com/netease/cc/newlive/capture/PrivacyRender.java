/*
 * Draws a still bitmap as a GL texture fitted to whatever output size the caller renders at.
 * setBitmap only records the bitmap, and the GL upload waits for the next render call, which needs
 * a current GL context. render rebuilds the vertex and texture coordinates when the output size
 * has changed, then hands both buffers to the TextureDrawer. Landscape outputs keep a full-screen
 * quad and crop the texture around its centre, while portrait outputs keep the whole texture and
 * shrink the quad to letterbox it.
 */
package com.netease.cc.newlive.capture;

import android.graphics.Bitmap;
import android.util.Log;

import com.netease.cc.newlive.gl.GlHelper;
import com.netease.cc.newlive.gl.RenderGeometry;
import com.netease.cc.newlive.gl.TexCoordMode;
import com.netease.cc.newlive.gl.TextureDrawer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PrivacyRender {
    /**
     * GL texture name, or -1 while no bitmap has been uploaded; render draws nothing in that
     * state.
     */
    private int textureId = -1;
    private TextureDrawer renderPipeline = new TextureDrawer();
    private int outputWidth;
    private int outputHeight;
    private int inputWidth;
    private int inputHeight;
    /**
     * Pending bitmap owned by this object: it is recycled when replaced, after upload, or on
     * release, so callers must not reuse a bitmap passed to setBitmap.
     */
    private Bitmap bitmap;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    /**
     * Freshly computed coordinates waiting to be copied into the buffers; updateBuffers sets them
     * back to null once they are copied.
     */
    private float[] textureCoords;
    private float[] vertexCoords;

    PrivacyRender() {
    }

    /**
     * Zeroing the stored output size makes the next render recompute geometry for the new input
     * dimensions even when the output size is unchanged.
     */
    public void setBitmap(Bitmap newBitmap) {
        inputWidth = newBitmap.getWidth();
        inputHeight = newBitmap.getHeight();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        outputWidth = 0;
        outputHeight = 0;
    }

    public void render(int outputWidth, int outputHeight) {
        uploadBitmap();
        if (textureId == -1) {
            return;
        }
        updateBuffers(outputWidth, outputHeight);

        renderPipeline.render(textureId, vertexBuffer, textureBuffer);
    }

    /**
     * Runs only while a bitmap is pending, so each bitmap is uploaded once. The old texture is
     * deleted first so textures do not pile up, and the bitmap is dropped because its pixels now
     * live in the texture.
     */
    private void uploadBitmap() {
        if (bitmap != null) {
            if (textureId != -1) {
                GlHelper.deleteTextures(new int[] {
                        textureId});
            }

            textureId = GlHelper.loadTexture(bitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    private void updateBuffers(int outputWidth, int outputHeight) {
        // Geometry is recomputed only when the output size or the bitmap changes. The new arrays
        // are copied into the buffers below and then set back to null.
        if (this.outputWidth != outputWidth || this.outputHeight != outputHeight) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
            updateVertexCoords();
            updateTextureCoords();
        }

        // Each buffer holds 8 floats in 32 bytes, four 2D vertices. It starts with default
        // full-screen geometry so drawing works even when no new coordinates were computed.
        if (this.vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(RenderGeometry.VERTEX_COORDS).position(0);
        }

        if (textureBuffer == null) {
            textureBuffer = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(
                    RenderGeometry.getTextureCoords(TexCoordMode.NORMAL, false, false)).position(0);
        }

        // If a zero size made the coordinate methods return early, the arrays stay null and the
        // buffers keep their previous contents.
        if (vertexCoords != null) {
            vertexBuffer.clear();
            vertexBuffer.put(vertexCoords).position(0);
            vertexCoords = null;
        }

        if (textureCoords != null) {
            textureBuffer.clear();
            textureBuffer.put(textureCoords).position(0);
            textureCoords = null;
        }
    }

    /**
     * Landscape output gets a full-screen quad, because cropping happens in the texture
     * coordinates instead. For portrait output, input 1920x1080 (aspect 1.778) into output
     * 1080x1920 (0.5625) takes the first branch: ratio = 0.5625 / 1.778 ≈ 0.316, so y spans ±0.316
     * and x spans ±1.
     */
    private void updateVertexCoords() {
        if (inputWidth <= 0 || inputHeight <= 0 || outputHeight <= 0 || outputWidth <= 0) {
            return;
        }

        int mode;
        if (outputWidth > outputHeight) {
            mode = 1;
        } else {
            mode = 2;
        }

        vertexCoords = new float[8];

        if (mode == 2) {
            float inputAspectRatio = (float) inputWidth / inputHeight;
            float outputAspectRatio = (float) outputWidth / outputHeight;
            if (inputAspectRatio > outputAspectRatio) {
                float ratio = outputAspectRatio / inputAspectRatio;
                vertexCoords[0] = -1;
                vertexCoords[1] = ratio;
                vertexCoords[2] = 1;
                vertexCoords[3] = ratio;
                vertexCoords[4] = -1;
                vertexCoords[5] = -ratio;
                vertexCoords[6] = 1;
                vertexCoords[7] = -ratio;
            } else {
                float ratio = inputAspectRatio / outputAspectRatio;
                vertexCoords[0] = -ratio;
                vertexCoords[1] = 1;
                vertexCoords[2] = ratio;
                vertexCoords[3] = 1;
                vertexCoords[4] = -ratio;
                vertexCoords[5] = -1;
                vertexCoords[6] = ratio;
                vertexCoords[7] = -1;
            }
        } else {
            vertexCoords[0] = -1;
            vertexCoords[1] = 1;
            vertexCoords[2] = 1;
            vertexCoords[3] = 1;
            vertexCoords[4] = -1;
            vertexCoords[5] = -1;
            vertexCoords[6] = 1;
            vertexCoords[7] = -1;
        }
    }

    /**
     * Portrait output copies the coordinates unchanged. Landscape output crops a centred window,
     * where each 0 on the cropped axis becomes skip and any other value becomes 1 - skip. For
     * example, input 1080x1920 (0.5625) into output 1920x1080 (1.778) gives skip = (1 - 0.316) / 2
     * ≈ 0.342, so the odd components run from 0.342 to 0.658.
     */
    private void updateTextureCoords() {
        int mode = outputWidth > outputHeight ? 1 : 2;
        if (inputWidth > 0 && inputHeight > 0 && outputHeight > 0 && outputWidth > 0) {
            Log.i("PrivacyRender",
                    "mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" +
                            outputWidth + " mOutputHeight=" + outputHeight);
            float inputAspectRatio = ((float) inputWidth) / ((float) inputHeight);
            float outputAspectRatio = ((float) outputWidth) / ((float) outputHeight);
            float[] originCoord = RenderGeometry.getTextureCoords(TexCoordMode.NORMAL, false, false);
            float[] transformedCoords = new float[8];
            float skip;
            int i;
            if (mode == 1) {
                if (inputAspectRatio > outputAspectRatio) {
                    skip = (1.0F - (outputAspectRatio / inputAspectRatio)) / 2.0F;
                    for (i = 0; i < originCoord.length; i++) {
                        if (i % 2 == 0) {
                            transformedCoords[i] = originCoord[i] == 0.0F ? skip : 1.0F - skip;
                        } else {
                            transformedCoords[i] = originCoord[i];
                        }
                    }
                } else {
                    skip = (1.0F - (inputAspectRatio / outputAspectRatio)) / 2.0F;
                    for (i = 0; i < originCoord.length; i++) {
                        if (i % 2 == 1) {
                            transformedCoords[i] = originCoord[i] == 0.0F ? skip : 1.0F - skip;
                        } else {
                            transformedCoords[i] = originCoord[i];
                        }
                    }
                }
            } else if (mode == 2) {
                for (i = 0; i < originCoord.length; i++) {
                    transformedCoords[i] = originCoord[i];
                }
            }

            textureCoords = transformedCoords;
        }
    }

    /**
     * Frees the texture, the drawer, the buffers and any pending bitmap; the texture delete needs
     * the context that created it.
     */
    public void release() {
        if (renderPipeline != null) {
            renderPipeline.destroy();
            renderPipeline = null;
        }

        if (textureId != -1) {
            GlHelper.deleteTextures(new int[] {
                    textureId});
            textureId = -1;
        }

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer = null;
        }

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
