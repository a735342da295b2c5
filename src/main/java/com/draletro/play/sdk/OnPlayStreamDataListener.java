/*
 * Receives video frames in one of two shapes: separate Y, U and V planes with strides, size and
 * pts, or an I420BufferWrapper with rotation, format and pts.
 */
package com.draletro.play.sdk;

import java.nio.ByteBuffer;

public interface OnPlayStreamDataListener {

    void onStreamData(Object buffer, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                      ByteBuffer dataV, int strideV, int width, int height, long pts);

    void onDecodedFrameData(I420BufferWrapper buffer, int width, int height, int rotation, int format, long pts);
}
