/*
 * Gives an I420 frame's Y, U and V planes as ByteBuffers, each with its own row stride.
 */
package com.draletro.play.sdk;

import java.nio.ByteBuffer;

public interface I420BufferWrapper {

    ByteBuffer getDataY();

    ByteBuffer getDataU();

    ByteBuffer getDataV();

    int getStrideY();

    int getStrideU();

    int getStrideV();

    void retain();

    void release();
}
