/*
 * Argument-free notification called after a frame has been rendered.
 */
package com.draletro.play.sdk;

public interface OnFrameRenderedListener {

    void onFrameRendered();
}
