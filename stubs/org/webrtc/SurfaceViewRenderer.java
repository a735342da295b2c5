// Stand-in for the changed WebRTC library's SurfaceViewRenderer (org.webrtc, native EGL renderer): a SurfaceView that would draw the frames.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private boolean isLastFrameCallBack;
    private boolean hasEglSurface = true;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /** Whether the last drawn frame is kept for a screenshot. */
    public void setLastFrameCallBack(boolean enable) {
        isLastFrameCallBack = enable;
    }

    public void releaseEglSurface() {
        hasEglSurface = false;
    }
}
