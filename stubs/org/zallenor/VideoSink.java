// Stand-in for the changed WebRTC library's VideoSink (org.zallenor, native WebRTC): what takes the stream's frames.
package org.zallenor;

public interface VideoSink {
}
