/*
 * Draws an external OES texture as a full quad into the currently bound target, cropping the
 * texture coordinates so the input fills the output aspect ratio without stretching. initialize
 * must run first with a GL context current, because it builds the shader program and the direct
 * vertex and texture-coordinate buffers. renderFrame then calls updateSize, which recomputes the
 * coordinates only when one of the four sizes changes, followed by drawTexture, which binds the
 * program and buffers and issues the draw. release deletes the program and drops the buffers, and
 * initialize can then build them again.
 */
package com.netease.cc.newlive.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OesTextureRender {
    private static final float[] quadVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private static final float[] textureCoords = {
        0.0f,
        1.0f,
        1.0f,
        1.0f,
        0.0f,
        0.0f,
        1.0f,
        0.0f
    };
    /**
     * The transform uniform is set to identity on every draw, so texture coordinates reach the
     * fragment shader unchanged.
     */
    private final String vertexShader =
            "attribute vec4 position;\n"
                    + "attribute vec4 inputTextureCoordinate;\n"
                    + "uniform mat4 textureTransform;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main()\n"
                    + "{\n"
                    + "    gl_Position = position;\n"
                    + "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
                    + "}";
    /**
     * samplerExternalOES needs this extension directive and a texture bound to the external
     * target, which drawTexture provides.
     */
    private final String fragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "varying highp vec2 textureCoordinate;\n"
                    + "uniform samplerExternalOES inputImageTexture;\n"
                    + "void main()\n"
                    + "{\n"
                    + "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}";

    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer textureCoordBuffer = null;
    protected int positionHandle;
    protected int textureCoordHandle;
    /**
     * Makes a second initialize call a no-op and keeps drawTexture from drawing before setup.
     */
    private boolean initialized = false;
    private int programHandle = 0;
    private int textureTransformHandle;
    private float[] textureTransformMatrix = new float[16];
    private float[] cachedCoords = null;
    /**
     * Coordinates computed by updateSize but not yet copied, because the copy needs
     * textureCoordBuffer to exist.
     */
    private float[] pendingCoords = null;
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    // 1: crop the input to the output aspect ratio, 2: use the texture coordinates unchanged
    private int scaleMode = 1;

    private boolean renderToFbo = false;

    /**
     * The early return lets renderFrame call this every frame at little cost. Sizes are stored
     * even when one is zero, so repeating the same zero sizes does not retry. Crop mode keeps the
     * full range on one axis and trims skip from both ends of the other. For example, input
     * 1920x1080 (1.778) into output 1080x1080 (1.0) gives skip = (1 - 1.0 / 1.778) / 2 ≈ 0.219, so
     * x runs from 0.219 to 0.781 and y is untouched.
     */
    public void updateSize(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        if (this.inputWidth == inputWidth && this.inputHeight == inputHeight
                && this.outputWidth == outputWidth && this.outputHeight == outputHeight) {
            return;
        }
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        float[] originCoord = RenderGeometry.getTextureCoords(TexCoordMode.NORMAL, false, renderToFbo);
        if (inputWidth != 0 && inputHeight != 0 && outputWidth != 0 && outputHeight != 0) {
            Log.i("OESTextureRender",
                    "mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" +
                            outputWidth + " mOutputHeight=" + outputHeight);
            float inputAspectRatio = ((float) inputWidth) / ((float) inputHeight);
            float outputAspectRatio = ((float) outputWidth) / ((float) outputHeight);
            float[] textureCoord = new float[8];
            if (scaleMode == 1) {
                float skip;
                int i;
                if (inputAspectRatio > outputAspectRatio) {
                    skip = (1.0F - (outputAspectRatio / inputAspectRatio)) / 2.0F;
                    // Even indices are the first component of each pair; each 0 maps to skip and
                    // any other value maps to 1 - skip.
                    for (i = 0; i < originCoord.length; i++) {
                        if (i % 2 == 0) {
                            textureCoord[i] = originCoord[i] == 0.0F ? skip : 1.0F - skip;
                        } else {
                            textureCoord[i] = originCoord[i];
                        }
                    }
                } else {
                    skip = (1.0F - (inputAspectRatio / outputAspectRatio)) / 2.0F;
                    for (i = 0; i < originCoord.length; i++) {
                        if (i % 2 == 1) {
                            textureCoord[i] = originCoord[i] == 0.0F ? skip : 1.0F - skip;
                        } else {
                            textureCoord[i] = originCoord[i];
                        }
                    }
                }
            } else if (this.scaleMode == 2) {
                for (int i = 0; i < originCoord.length; i++) {
                    textureCoord[i] = originCoord[i];
                }
            }

            // The string is built only for the log line below.
            String coordStr = "texture:\n";
            for (int i = 0; i < textureCoord.length; i += 2) {
                coordStr = coordStr + textureCoord[i] + " " + textureCoord[i + 1] + "\n";
            }
            this.pendingCoords = textureCoord;
            Log.i("OESTextureRender", coordStr);
        }

        // Before initialize the buffer is null, so the coordinates stay pending. When a size is
        // zero, an array left pending earlier can still be applied here.
        if (pendingCoords != null && textureCoordBuffer != null) {
            textureCoordBuffer.clear();
            textureCoordBuffer.put(pendingCoords).position(0);
            pendingCoords = null;
        }
    }

    public void initialize(boolean renderToFbo) {
        if (this.initialized) {
            return;
        }
        // The fresh buffer holds uncropped coordinates, so the next updateSize must recompute.
        this.renderToFbo = renderToFbo;
        this.pendingCoords = null;
        this.inputWidth = 0;
        this.inputHeight = 0;
        this.outputWidth = 0;
        this.outputHeight = 0;
        this.vertexBuffer = ByteBuffer.allocateDirect(
                RenderGeometry.VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(RenderGeometry.VERTEX_COORDS).position(0);
        textureCoordBuffer = ByteBuffer.allocateDirect(
                RenderGeometry.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureCoordBuffer.put(RenderGeometry.getTextureCoords(TexCoordMode.NORMAL, false, renderToFbo)).position(0);

        // Attribute and uniform locations are looked up once and reused by every draw.
        programHandle = GlHelper.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        textureTransformHandle = GLES20.glGetUniformLocation(programHandle, "textureTransform");
        initialized = true;
    }

    /**
     * Without a prior initialize both buffers are null, so drawTexture returns without drawing.
     */
    public void renderFrame(int oesTextureId, int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        updateSize(inputWidth, inputHeight, outputWidth, outputHeight);
        drawTexture(oesTextureId, vertexBuffer, textureCoordBuffer);
    }

    /**
     * Each vertex is two tightly packed floats (stride 0), and four vertices are drawn. A texture
     * of -1 skips the bind, so whatever is already bound on unit 0 gets sampled.
     */
    public void drawTexture(int texture, FloatBuffer vertex, FloatBuffer textureCoord) {
        if (null == vertex || null == textureCoord) {
            return;
        }

        GLES20.glUseProgram(programHandle);
        if (!initialized) {
            return;
        }
        // Rewinding matters because glVertexAttribPointer reads a Java buffer from its current
        // position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoord);

        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        Matrix.setIdentityM(textureTransformMatrix, 0);
        GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, textureTransformMatrix, 0);
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // 36197 is GL_TEXTURE_EXTERNAL_OES
            GLES20.glBindTexture(36197, texture);
        }
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        // The external texture binding is cleared after drawing so later GL code does not inherit
        // it.
        GLES20.glBindTexture(36197, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Needs the same GL context current. Clearing initialized lets a later initialize rebuild the
     * program and buffers.
     */
    public void release() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }

        if (textureCoordBuffer != null) {
            textureCoordBuffer.clear();
            textureCoordBuffer = null;
        }

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        initialized = false;
    }

    public void destroy() {
        release();
    }
}
