// Stand-in for the video push engine's hardware H.264 encoder (MediaCodec): keeps the start time and the last frame's texture; produces no frames.
package com.netease.cc.newlive.encoder;

import android.opengl.EGLContext;

import com.netease.cc.newlive.utils.EncodeStatCollector;

public class VideoEncoder {

    public interface Callback {
        void onEncodedFrame(byte[] data, int length, long pts, long timestamp);

        void onEncoderMessage(int msgCode);
    }

    private final Callback callback;
    private final boolean baselineProfile;
    private final EncodeStatCollector statCollector;
    private long startTime;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public int lastTexture = -1;

    public VideoEncoder(Callback callback, boolean baselineProfile, EncodeStatCollector statCollector) {
        this.callback = callback;
        this.baselineProfile = baselineProfile;
        this.statCollector = statCollector;
    }

    public void start(int width, int height, int fps, int bitrate, long startTime, EGLContext sharedContext) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.startTime = startTime;
        statCollector.reset();
    }

    /** The texture of the newest rendered frame. */
    public void setOption(int texture) {
        lastTexture = texture;
    }

    public long getStartTime() {
        return startTime;
    }

    public void stop() {
        startTime = 0;
    }

    public void release() {
        stop();
    }
}
