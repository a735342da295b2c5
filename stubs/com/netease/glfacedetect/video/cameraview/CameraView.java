// Stand-in for the camera view that the face check's SDK bundles (a changed CameraView that
// renders through GL): there is no camera here, so open() starts a feed of blank NV21 preview
// frames on its own "GL" thread, handed to the frame processors and the preview callback, and a
// video snapshot writes those frames to the file until its duration ends or stopVideo() is called.
package com.netease.glfacedetect.video.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.glfacedetect.video.CameraPreviewCallBack;
import com.netease.glfacedetect.video.options.Facing;
import com.netease.glfacedetect.video.options.Flash;
import com.netease.glfacedetect.video.options.Mode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    private static final long FRAME_INTERVAL = 66;
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final List<FrameProcessor> processors = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread glThread;
    private Handler glHandler;
    private CameraPreviewCallBack previewCallBack;
    private SizeSelector sizeSelector;
    private Size previewSize = new Size(640, 480);
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private Mode mode = Mode.PICTURE;
    private int videoBitRate;
    private boolean opened;
    private volatile OutputStream videoOut;
    private File videoFile;
    private VideoRecorder.VideoDurationFinishListener durationListener;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewStreamSize(SizeSelector selector) {
        this.sizeSelector = selector;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void addFrameProcessor(FrameProcessor processor) {
        if (processor != null && !processors.contains(processor)) {
            processors.add(processor);
        }
    }

    public void removeFrameProcessor(FrameProcessor processor) {
        processors.remove(processor);
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack callBack) {
        this.previewCallBack = callBack;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    public void toggleFacing() {
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void setVideoBitRate(int bitRate) {
        this.videoBitRate = bitRate;
    }

    /**
     * The camera index of the current side, or -1 before the camera is open.
     */
    public int getCameraId() {
        return opened ? facing.value() : -1;
    }

    public int getCameraOrientationOnStart() {
        return 0;
    }

    private synchronized Handler glHandler() {
        if (glThread == null) {
            glThread = new HandlerThread("CameraView-GL");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        return glHandler;
    }

    public void postOnGLThread(Runnable runnable) {
        glHandler().post(runnable);
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        if (sizeSelector != null) {
            List<Size> chosen = sizeSelector.select(new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(1280, 720))));
            if (chosen != null && !chosen.isEmpty()) {
                previewSize = chosen.get(0);
            }
        }
        glHandler().post(frameLoop);
    }

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (!opened) {
                return;
            }
            int width = previewSize.getWidth();
            int height = previewSize.getHeight();
            byte[] nv21 = new byte[width * height * 3 / 2];
            Arrays.fill(nv21, (byte) 0x80);
            long now = System.currentTimeMillis();
            Frame frame = new Frame(nv21, now, width, height);
            for (FrameProcessor processor : processors) {
                processor.process(frame, nv21, now);
            }
            if (previewCallBack != null) {
                previewCallBack.processPreview(1, IDENTITY, width, height);
            }
            OutputStream out = videoOut;
            if (out != null) {
                try {
                    out.write(nv21, 0, 1024);
                } catch (IOException e) {
                    failVideo(e);
                }
            }
            glHandler().postDelayed(this, FRAME_INTERVAL);
        }
    };

    public void close() {
        opened = false;
        if (glHandler != null) {
            glHandler.removeCallbacks(frameLoop);
        }
    }

    public void destroy() {
        close();
        if (glThread != null) {
            glThread.quitSafely();
            glThread = null;
        }
    }

    /**
     * Records the preview into the file; after duration ms the listener hears that the time is up.
     */
    public void takeVideoSnapshot(File file, int maxLength, long duration,
                                  VideoRecorder.VideoDurationFinishListener listener) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            videoFile = file;
            durationListener = listener;
            videoOut = new FileOutputStream(file);
        } catch (IOException e) {
            failVideo(e);
            return;
        }
        if (duration > 0) {
            mainHandler.postDelayed(durationEnd, duration);
        }
    }

    private final Runnable durationEnd = new Runnable() {
        @Override
        public void run() {
            if (durationListener != null) {
                durationListener.onFinish();
            }
        }
    };

    public void stopVideo() {
        mainHandler.removeCallbacks(durationEnd);
        final OutputStream out = videoOut;
        if (out == null) {
            return;
        }
        videoOut = null;
        try {
            out.close();
        } catch (IOException e) {
            failVideo(e);
            return;
        }
        final VideoResult result = new VideoResult(videoFile);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onVideoTaken(result);
                }
            }
        });
    }

    private void failVideo(final Throwable cause) {
        videoOut = null;
        final VideoResult result = new VideoResult(videoFile);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onVideoFailure(result, cause);
                }
            }
        });
    }

    /**
     * A snapshot of the blank preview.
     */
    public void takePictureSnapshot() {
        final PictureResult result = new PictureResult(previewSize);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(result);
                }
            }
        });
    }

    public boolean isTakingVideo() {
        return videoOut != null;
    }

    public boolean isTakingSnapShotVideo() {
        return videoOut != null;
    }

    public boolean isTakingPicture() {
        return false;
    }
}
