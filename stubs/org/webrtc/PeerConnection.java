// Stand-in for the changed WebRTC library's PeerConnection (org.webrtc, native WebRTC): only its ICE server entry.
package org.webrtc;

public class PeerConnection {

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return uri;
        }
    }
}
