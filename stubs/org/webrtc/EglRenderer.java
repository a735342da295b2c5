// Stand-in for the changed WebRTC library's EglRenderer (org.webrtc, native WebRTC renderer): only the frame callback it hands render times to.
package org.webrtc;

public class EglRenderer {

    public interface FrameCallback {
        /** Times in milliseconds at which frames were drawn. */
        void onFrameRendered(long[] renderedTimesMs);
    }
}
