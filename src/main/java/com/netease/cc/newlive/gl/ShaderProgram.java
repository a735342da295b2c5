/*
 * Builds one pass-through program and looks up its handles once, when the object is created. Draw
 * code such as TextureRenderer then reads the public fields directly. release deletes the program,
 * and after that the handles no longer refer to anything.
 */
package com.netease.cc.newlive.gl;

import android.opengl.GLES20;

/**
 * The program that draws a 2D texture, with its attribute and uniform handles. Built in the
 * constructor, so it needs a current GL context.
 */
public class ShaderProgram {

    /**
     * The position is used as it is, so vertices must already be in clip space, as
     * RenderGeometry's are; only the xy of the texture coordinate is passed on.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public int program;
    public int positionHandle;
    public int textureCoordHandle;
    public int textureHandle;

    public ShaderProgram() {
        // When createProgram returns 0, the lookups below get -1 handles.
        program = GlHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void release() {
        // Setting the field to 0 makes a second release do nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
