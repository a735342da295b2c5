/*
 * Mirrors the screen into a caller-supplied Surface through a MediaProjection virtual display,
 * which is created on the first updateDisplay call and resized on later ones; below Lollipop
 * nothing happens.
 */
package com.netease.cc.newlive.capture;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Surface;

public class ScreenCapturer {
    private int width = 0;
    private int height = 0;
    private int dpi = 0;
    private VirtualDisplay virtualDisplay = null;

    public ScreenCapturer() {
    }

    /**
     * After creation only size and density are compared, and the projection and surface passed on
     * later calls go unused. The values are recorded so that an unchanged call skips the resize.
     */
    public void updateDisplay(MediaProjection mediaProjection, Surface surface, int newWidth, int newHeight,
                              int dpi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (virtualDisplay == null) {
                virtualDisplay = mediaProjection.createVirtualDisplay("screen", newWidth, newHeight, dpi, 1, surface,
                        (VirtualDisplay.Callback) null, null);
            } else if (newWidth != width || newHeight != height || dpi != this.dpi) {
                virtualDisplay.resize(newWidth, newHeight, dpi);
            }

            width = newWidth;
            height = newHeight;
            this.dpi = dpi;
        }
    }

    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        virtualDisplay = null;
    }
}
