// Stand-in for the changed WebRTC library's VideoSink (org.webrtc, native WebRTC): what takes the stream's frames.
package org.webrtc;

public interface VideoSink {
}
