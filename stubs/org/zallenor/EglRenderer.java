// Stand-in for the changed WebRTC library's EglRenderer (org.zallenor, native WebRTC renderer): only the frame callback it hands render times to.
package org.zallenor;

public class EglRenderer {

    public interface FrameCallback {
        /** Times in milliseconds at which frames were drawn. */
        void onFrameRendered(long[] renderedTimesMs);
    }
}
