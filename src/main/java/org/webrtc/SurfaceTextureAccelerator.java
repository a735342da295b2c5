/*
 * Copies incoming video frames into a small pool of OES textures so they can be passed on as
 * texture-backed frames. onFrame() takes a free slot, draws the frame into that slot's own EGL
 * window surface and swaps buffers. The slot's SurfaceTexture then fires onFrameAvailable, and
 * deliverTextureFrame() latches the image and sends a TextureBufferImpl over the OES texture to
 * mVideoSink. A slot moves to the using list in onFrame() and back to the free list when its
 * buffer is destroyed, so when no slot is free the frame is dropped. startListening() must run
 * first, and release() stops both paths by clearing mVideoSink.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;

public class SurfaceTextureAccelerator implements VideoSink {
    private static final String TAG = "TexAcc";
    private Handler mHandler;
    /**
     * Slots whose frame is drawn or still held downstream; deliverTextureFrame() looks them up by
     * SurfaceTexture.
     */
    private ArrayList<TextureInfo> mUsingTextureList;
    private VideoSink mVideoSink;
    private int mSize;
    private long mLastUsingTimeMs;
    private int mLastUsingIndex;
    public EglBase14.Context mEglContext;
    /**
     * Free slots are used last-in, first-out: addFreeTextureInfo() inserts at the head and
     * getFreeTextureInfo() takes from it.
     */
    private ArrayList<TextureInfo> mFreeTextureList;
    private final GlRectDrawer mGlDrawer = new GlRectDrawer();
    private final VideoFrameDrawer mVideoFrameDrawer = new VideoFrameDrawer();
    private final YuvConverter mYuvConverter = new YuvConverter();

    public SurfaceTextureAccelerator(EglBase14.Context eglContext, int bufferCount, Handler handler) {
        this.mHandler = handler;
        this.mEglContext = eglContext;
        this.mFreeTextureList = new ArrayList<>();
        this.mUsingTextureList = new ArrayList<>();
        // The pool size is clamped to 2..5, e.g. 8 becomes 5 and 0 becomes 2.
        if (bufferCount < 2) {
            bufferCount = 2;
        }
        if (bufferCount > 5) {
            bufferCount = 5;
        }
        this.mSize = bufferCount;
        this.mLastUsingIndex = -1;
        this.mLastUsingTimeMs = 0L;
        Logging.e(TAG, "create texinfo size=" + bufferCount);
    }

    public boolean startListening(VideoSink videoSink) {
        if (videoSink == null) {
            return false;
        }
        this.mVideoSink = videoSink;
        // A slot whose texture fails is skipped, so the pool can hold fewer than mSize slots and
        // its indexes can have gaps.
        for (int idx = 0; idx < this.mSize; idx++) {
            TextureInfo info = createOesTexture(this.mEglContext);
            if (info != null) {
                info.index = idx;
                this.mFreeTextureList.add(info);
            }
        }
        return true;
    }

    private TextureInfo createOesTexture(EglBase14.Context shardEglContext) {
        EglBase14 egl = EglBase.createEgl14(shardEglContext, EglBase.CONFIG_RECORDABLE);
        // 36197 is GL_TEXTURE_EXTERNAL_OES.
        int textureId = GlUtil.generateTexture(36197);
        if (textureId == 0) {
            egl.release();
            return null;
        }
        final SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        egl.createSurface(new Surface(surfaceTexture));
        // 800x600 is only a starting size; updateSize() replaces it with the frame's size on first
        // use.
        surfaceTexture.setDefaultBufferSize(800, 600);
        SurfaceTexture.OnFrameAvailableListener listener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
            public void onFrameAvailable(SurfaceTexture st) {
                SurfaceTextureAccelerator.this.deliverTextureFrame(surfaceTexture);
            }
        };
        Handler handler = this.mHandler;
        // The listener runs on mHandler only when one was given and the two-argument overload
        // exists (Lollipop and later).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && handler != null) {
            surfaceTexture.setOnFrameAvailableListener(listener, handler);
        } else {
            surfaceTexture.setOnFrameAvailableListener(listener);
        }
        TextureInfo info = new TextureInfo();
        info.egl = egl;
        info.textureId = textureId;
        info.surface = surfaceTexture;
        info.owner = this;
        return info;
    }

    private synchronized TextureInfo findUsingTextureInfo(SurfaceTexture surfaceTexture) {
        int size = this.mUsingTextureList.size();
        for (int ii = 0; ii < size; ii++) {
            if (this.mUsingTextureList.get(ii).surface == surfaceTexture) {
                return this.mUsingTextureList.get(ii);
            }
        }
        return null;
    }

    private synchronized TextureInfo getFreeTextureInfo() {
        if (this.mFreeTextureList.size() == 0) {
            Logging.e(TAG, "getFreeTextureInfo not find");
            return null;
        }
        TextureInfo info = this.mFreeTextureList.remove(0);
        this.mUsingTextureList.add(info);
        long nowMs = System.currentTimeMillis();
        // Logs only when a different slot from last time is taken, together with the gap since the
        // previous take; the first take is not logged.
        if (this.mLastUsingIndex != info.index) {
            if (this.mLastUsingTimeMs != 0) {
                Logging.e(TAG, "getFreeTextureInfo index=" + info.index + ",preIndex:" + this.mLastUsingIndex + ",delayms:" + (nowMs - this.mLastUsingTimeMs));
            }
            this.mLastUsingIndex = info.index;
        }
        this.mLastUsingTimeMs = nowMs;
        return info;
    }

    private synchronized void addFreeTextureInfo(TextureInfo info) {
        this.mFreeTextureList.add(0, info);
        this.mUsingTextureList.remove(info);
    }

    private void deliverTextureFrame(SurfaceTexture surfaceTexture) {
        if (!isValid() || surfaceTexture == null) {
            return;
        }
        synchronized (EglBase.lock) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                Logging.e(TAG, "updateTexImage error!" + e.toString());
                return;
            }
        }
        TextureInfo info = findUsingTextureInfo(surfaceTexture);
        if (info == null) {
            Logging.e(TAG, "not find textureinfo!");
            return;
        }
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        long timestampNs = surfaceTexture.getTimestamp();
        // The slot is the buffer's RefCountMonitor, so once every holder has released the buffer,
        // onDestroy() puts the slot back in the free list.
        VideoFrame.TextureBuffer buffer = new TextureBufferImpl(info.width, info.height, VideoFrame.TextureBuffer.Type.OES, info.textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix), this.mHandler, this.mYuvConverter, info);
        // Rotation is 0 because onFrame() drew at the rotated size; the timestamp is the
        // SurfaceTexture's, in nanoseconds.
        VideoFrame frame = new VideoFrame(buffer, 0, timestampNs);
        this.mVideoSink.onFrame(frame);
        // Drops this method's reference; a sink that keeps the frame past onFrame() must retain
        // it.
        frame.release();
    }

    @Override // org.webrtc.VideoSink
    public void onFrame(VideoFrame frame) {
        if (!isValid()) {
            return;
        }
        TextureInfo info = getFreeTextureInfo();
        if (info == null) {
            return;
        }
        EglBase14 egl = info.egl;
        if (egl == null) {
            return;
        }
        // Rotated dimensions are used so the drawn image already carries the frame's rotation.
        info.updateSize(frame.getRotatedWidth(), frame.getRotatedHeight());
        try {
            egl.makeCurrent();
            // 16384 is GL_COLOR_BUFFER_BIT.
            GLES20.glClear(16384);
            this.mVideoFrameDrawer.drawFrame(frame, this.mGlDrawer, null);
            egl.swapBuffers();
        } catch (Exception e) {
            Logging.e(TAG, "drawFrame error!" + e.toString());
            // The slot goes back to the free list here, since the failed draw produces no buffer
            // whose onDestroy() would return it.
            addFreeTextureInfo(info);
        }
    }

    private boolean isValid() {
        // False before startListening() and after release(), which makes onFrame() and
        // deliverTextureFrame() return early.
        return this.mVideoSink != null;
    }

    public void release() {
        this.mVideoSink = null;
        this.mYuvConverter.release();
        int size = this.mFreeTextureList.size();
        for (int ii = 0; ii < size; ii++) {
            TextureInfo info = this.mFreeTextureList.get(ii);
            GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
            info.surface.release();
            info.egl.release();
        }
        this.mFreeTextureList.clear();
        int size2 = this.mUsingTextureList.size();
        for (int ii = 0; ii < size2; ii++) {
            TextureInfo info = this.mUsingTextureList.get(ii);
            GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
            info.surface.release();
            info.egl.release();
        }
        this.mUsingTextureList.clear();
    }

    /**
     * One pool slot: an OES texture, the SurfaceTexture that consumes it, the EGL instance that
     * draws into it, and its current buffer size.
     */
    public static class TextureInfo implements TextureBufferImpl.RefCountMonitor {
        public EglBase14 egl;
        public int height;
        public int index;
        public SurfaceTextureAccelerator owner;
        public SurfaceTexture surface;
        public int textureId;
        public int width;

        public void updateSize(int w, int h) {
            // setDefaultBufferSize() is called only when the size changes.
            if (this.width != w || this.height != h) {
                this.width = w;
                this.height = h;
                this.surface.setDefaultBufferSize(w, h);
            }
        }

        @Override // org.webrtc.TextureBufferImpl.RefCountMonitor
        public void onRetain(TextureBufferImpl textureBuffer) {
        }

        @Override // org.webrtc.TextureBufferImpl.RefCountMonitor
        public void onRelease(TextureBufferImpl textureBuffer) {
        }

        // Returns the texture to the free pool once its buffer is destroyed.
        @Override // org.webrtc.TextureBufferImpl.RefCountMonitor
        public void onDestroy(TextureBufferImpl textureBuffer) {
            // Goes straight to the owner's lists on whatever thread destroys the buffer, under the
            // owner's lock.
            this.owner.addFreeTextureInfo(this);
        }
    }
}
