// Stand-in for the changed WebRTC library's TextureViewRenderer (org.webrtc, native EGL renderer): a TextureView that would draw the frames.
package org.webrtc;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoSink {

    private boolean hasEglSurface = true;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public void releaseEglSurface() {
        hasEglSurface = false;
    }
}
