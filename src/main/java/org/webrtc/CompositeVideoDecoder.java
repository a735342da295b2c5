/*
 * Wraps two hardware decoders behind one VideoDecoder and picks between them by whether the render
 * view has an output surface. initDecode() starts the SurfaceTexture decoder when there is no
 * surface, and otherwise the direct-surface decoder, falling back to the SurfaceTexture one if
 * that fails. While on the SurfaceTexture path, decode() watches for the surface to appear and
 * asks the sender once for a key frame. On the next key frame it releases the SurfaceTexture
 * decoder and the render view's EGL use, then starts the direct decoder with the saved callback.
 * All other calls go to whichever decoder is in activeVideoDecoder.
 */
package org.webrtc;

import android.os.SystemClock;

public class CompositeVideoDecoder implements VideoDecoder {
    /**
     * Event codes for HmAndroidCallbackDirectly.hmRecordCountlyEvent; the decode paths also pass
     * several of them as bare literals, e.g. 13488 is the value of
     * COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_EGL_CREATED.
     */
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_EGL_CREATED = 13488;
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_INIT = 13492;
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_INITIALIZED = 13493;
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_RECEIVED_KEY = 13490;
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_RELEASE_EGL = 13491;
    public static final int COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_REQUIRE_KEY = 13489;
    private static String TAG = "CompositeVideoDecoder";
    /**
     * Every call is forwarded to this decoder; it is null until initDecode() picks one, which is
     * why the size getters and release() check it.
     */
    private VideoDecoder activeVideoDecoder;
    private DirectSurfaceVideoDecoder directSurfaceVideoDecoder;
    /**
     * True only while the SurfaceTexture decoder was chosen because no surface existed, and
     * decode() tries the switch only then. It stays false when initDecode() falls back after a
     * direct-decoder failure, so no later switch is tried in that case.
     */
    private boolean isSurfaceTextureVideoDecoder;
    /**
     * Set for a single decode() call, whose result it turns into REQUEST_KEYFRAME.
     */
    private boolean keyFrameRequired;
    /**
     * Kept so that decode() can start a decoder mid-stream with the same callback.
     */
    private VideoDecoder.Callback mDecodeCallback;
    private DirectSurfaceHelper mRenderView;
    private AndroidVideoDecoder surfaceTextureVideoDecoder;
    /**
     * Starts true and is only ever cleared, so the key-frame request happens at most once per
     * instance.
     */
    private boolean needToRequireKeyFrame = true;

    public CompositeVideoDecoder(AndroidVideoDecoder surfaceTextureVideoDecoder, DirectSurfaceVideoDecoder directSurfaceVideoDecoder, Object renderView) {
        Logging.d(TAG, "CompositeVideoDecoder Constructor");
        this.surfaceTextureVideoDecoder = surfaceTextureVideoDecoder;
        this.directSurfaceVideoDecoder = directSurfaceVideoDecoder;
        // The cast throws ClassCastException if renderView is not a DirectSurfaceHelper; a null
        // renderView gets through and is caught by initDecode().
        this.mRenderView = (DirectSurfaceHelper) renderView;
    }

    @Override // org.webrtc.VideoDecoder
    public VideoCodecStatus initDecode(VideoDecoder.Settings settings, VideoDecoder.Callback decodeCallback) {
        // Either path needs all three collaborators, so a missing one sends WebRTC to its software
        // decoder.
        if (this.directSurfaceVideoDecoder == null || this.surfaceTextureVideoDecoder == null || this.mRenderView == null) {
            Logging.d(TAG, "initDecode error, fallback software,directSurfaceVideoDecoder:" + (this.directSurfaceVideoDecoder == null) + ",surfaceTextureVideoDecoder:" + (this.surfaceTextureVideoDecoder == null) + ",mRenderView:" + (this.mRenderView == null));
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }
        this.mDecodeCallback = decodeCallback;
        // Without an output surface yet, decode through the SurfaceTexture path first.
        if (this.mRenderView.getSurface() == null) {
            Logging.d(TAG, "surfaceTextureVideoDecoder.initDecode() because of surface==null");
            this.isSurfaceTextureVideoDecoder = true;
            AndroidVideoDecoder androidVideoDecoder = this.surfaceTextureVideoDecoder;
            this.activeVideoDecoder = androidVideoDecoder;
            HmAndroidCallbackDirectly.hmRecordCountlyEvent(13488, "init surfaceTexture becaused of surface==null");
            return androidVideoDecoder.initDecode(settings, decodeCallback);
        }
        Logging.d(TAG, "directSurfaceVideoDecoder.initDecode() because of surface!=null");
        this.isSurfaceTextureVideoDecoder = false;
        DirectSurfaceVideoDecoder directSurfaceVideoDecoder = this.directSurfaceVideoDecoder;
        this.activeVideoDecoder = directSurfaceVideoDecoder;
        VideoCodecStatus ret = directSurfaceVideoDecoder.initDecode(settings, decodeCallback);
        // A failed direct init falls back to the SurfaceTexture decoder with the same settings and
        // callback.
        if (ret != VideoCodecStatus.OK) {
            Logging.d(TAG, "surfaceTextureVideoDecoder.initDecode() because of directSurfaceVideoDecoder initial failed");
            AndroidVideoDecoder androidVideoDecoder = this.surfaceTextureVideoDecoder;
            this.activeVideoDecoder = androidVideoDecoder;
            HmAndroidCallbackDirectly.hmRecordCountlyEvent(13488, "init surfaceTexture becaused of directSurfaceVideoDecoder initial failed");
            return androidVideoDecoder.initDecode(settings, decodeCallback);
        }
        return ret;
    }

    @Override // org.webrtc.VideoDecoder
    public VideoCodecStatus decode(EncodedImage frame, VideoDecoder.DecodeInfo info) {
        if (this.isSurfaceTextureVideoDecoder) {
            // Once the surface arrives, switch to the direct surface decoder at the next key frame.
            if (this.mRenderView.getSurface() != null) {
                // Example: the surface appears while delta frames arrive. The first of them is
                // still decoded by the SurfaceTexture decoder, but its status is replaced by
                // REQUEST_KEYFRAME; later deltas decode normally until a key frame arrives.
                if (frame.frameType != EncodedImage.FrameType.VideoFrameKey && this.needToRequireKeyFrame) {
                    Logging.e(TAG, "decode() - key frame required first");
                    this.needToRequireKeyFrame = false;
                    this.keyFrameRequired = true;
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(13489, "require a key frame becaused of surface is arrived");
                }
                if (frame.frameType == EncodedImage.FrameType.VideoFrameKey) {
                    Logging.e(TAG, "decode() - received the first key frame");
                    long startTime = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_COMPOSITE_VIDEO_DECODER_RECEIVED_KEY, "received a key frame,begin to release EGL decoder");
                    // The switch waits for a key frame because a freshly started decoder has no
                    // reference frames for deltas. If the old decoder fails to release, its status
                    // is returned and the flag stays true, so the next key frame retries.
                    VideoCodecStatus releaseStatus = this.activeVideoDecoder.release();
                    if (releaseStatus != VideoCodecStatus.OK) {
                        Logging.e(TAG, "decode() - SurfaceTextureVideoDecoder.release() failed:" + releaseStatus);
                        return releaseStatus;
                    }
                    int diffTime = (int) (SystemClock.elapsedRealtime() - startTime);
                    Logging.e(TAG, "decode() - SurfaceTextureVideoDecoder.release() successfully:" + diffTime);
                    long contextReleaseStartTime = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(13491, "begin to release EGL context");
                    this.mRenderView.releaseFromDirectSurface();
                    int contextReleaseTime = (int) (SystemClock.elapsedRealtime() - contextReleaseStartTime);
                    Logging.e(TAG, "decode() - mRenderView.release() successfully:" + contextReleaseTime);
                    // Evaluated before activeVideoDecoder is reassigned, so width and height come
                    // from the just-released SurfaceTexture decoder; the leading 1 is the core
                    // count.
                    VideoDecoder.Settings settings = new VideoDecoder.Settings(1, getDecodedWidth(), getDecodedHeight());
                    this.isSurfaceTextureVideoDecoder = false;
                    DirectSurfaceVideoDecoder directSurfaceVideoDecoder = this.directSurfaceVideoDecoder;
                    this.activeVideoDecoder = directSurfaceVideoDecoder;
                    long initStartTime = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(13492, "begin to init a direct surface decoder");
                    VideoCodecStatus initStatus = directSurfaceVideoDecoder.initDecode(settings, this.mDecodeCallback);
                    if (initStatus != VideoCodecStatus.OK) {
                        Logging.e(TAG, "decode() - directSurfaceVideoDecoder.initDecode() failed:" + initStatus);
                        // If the direct decoder cannot start, the SurfaceTexture decoder is
                        // started again with the same settings; the flag is already false, so no
                        // further switch is tried.
                        AndroidVideoDecoder androidVideoDecoder = this.surfaceTextureVideoDecoder;
                        this.activeVideoDecoder = androidVideoDecoder;
                        HmAndroidCallbackDirectly.hmRecordCountlyEvent(13488, "init surfaceTexture becaused of directSurfaceVideoDecoder initial failed");
                        initStatus = androidVideoDecoder.initDecode(settings, this.mDecodeCallback);
                        if (initStatus != VideoCodecStatus.OK) {
                            return initStatus;
                        }
                    }
                    int initTime = (int) (SystemClock.elapsedRealtime() - initStartTime);
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(13493, "the direct surface decoder initialized successfully");
                    Logging.e(TAG, "decode() - directSurfaceVideoDecoder.initDecode() successfully:" + initTime);
                }
            }
        } else if (this.mRenderView.getSurface() == null) {
            Logging.e(TAG, "decode() - directSurfaceVideoDecoder() NO_OUTPUT:");
            return VideoCodecStatus.NO_OUTPUT;
        }
        // After a switch, this decodes the key frame itself with the new decoder.
        VideoCodecStatus decodeStatus = this.activeVideoDecoder.decode(frame, info);
        // The frame is decoded first and only its status is overridden, so the request costs no
        // frame.
        if (this.keyFrameRequired) {
            this.keyFrameRequired = false;
            Logging.e(TAG, "decode() - return REQUEST_KEYFRAME");
            return VideoCodecStatus.REQUEST_KEYFRAME;
        }
        return decodeStatus;
    }

    @Override // org.webrtc.VideoDecoder
    public boolean getPrefersLateDecoding() {
        return true;
    }

    @Override // org.webrtc.VideoDecoder
    public String getImplementationName() {
        // Reports the direct decoder's name whenever one was supplied, whichever decoder is
        // active; the class tag is used only when neither exists.
        DirectSurfaceVideoDecoder directSurfaceVideoDecoder = this.directSurfaceVideoDecoder;
        if (directSurfaceVideoDecoder != null) {
            return directSurfaceVideoDecoder.getImplementationName();
        }
        AndroidVideoDecoder androidVideoDecoder = this.surfaceTextureVideoDecoder;
        if (androidVideoDecoder != null) {
            return androidVideoDecoder.getImplementationName();
        }
        return TAG;
    }

    @Override // org.webrtc.VideoDecoder
    public int getDecodedWidth() {
        // Returns 0 until initDecode() has picked a decoder.
        VideoDecoder videoDecoder = this.activeVideoDecoder;
        if (videoDecoder != null) {
            return videoDecoder.getDecodedWidth();
        }
        return 0;
    }

    @Override // org.webrtc.VideoDecoder
    public int getDecodedHeight() {
        VideoDecoder videoDecoder = this.activeVideoDecoder;
        if (videoDecoder != null) {
            return videoDecoder.getDecodedHeight();
        }
        return 0;
    }

    @Override // org.webrtc.VideoDecoder
    public VideoCodecStatus release() {
        // Only the active decoder is released, its status is ignored and OK is always returned;
        // after a switch, decode() has already released the SurfaceTexture decoder.
        VideoDecoder videoDecoder = this.activeVideoDecoder;
        if (videoDecoder != null) {
            videoDecoder.release();
        }
        return VideoCodecStatus.OK;
    }

    @Override // org.webrtc.VideoDecoder
    public long createNativeVideoDecoder() {
        return VideoDecoder.super.createNativeVideoDecoder();
    }
}
