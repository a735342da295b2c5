/*
 * MediaRecord wraps a CameraView for preview, recording, pictures, flash and facing, and
 * optionally drives background music. startVideoPreview attaches the view and installs a
 * preview-size selector and a completion listener. Until it runs, every method guarded by
 * isMediaRecordIllegal returns without effect. Each started recording path is registered with a
 * VideoProcessingTracker, and the completion listener later reports outcomes to that tracker,
 * which is what isAllVideoDone queries. The unguarded calls (postOnGLThread, destroyVideoPreview
 * and the isTaking queries) need startVideoPreview to have run first.
 */
package com.netease.glfacedetect.video;

import android.content.Context;

import com.netease.glfacedetect.video.cameraview.CameraListener;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.cameraview.FrameProcessor;
import com.netease.glfacedetect.video.cameraview.Size;
import com.netease.glfacedetect.video.cameraview.SizeSelector;
import com.netease.glfacedetect.video.cameraview.VideoRecorder;
import com.netease.glfacedetect.video.cameraview.VideoResult;
import com.netease.glfacedetect.video.options.Facing;
import com.netease.glfacedetect.video.options.Flash;
import com.netease.glfacedetect.video.options.Mode;
import com.netease.glfacedetect.video.trancode.VideoProcessingTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRecord {
    /**
     * Minimum gap between accepted camera switches: 1000 * 2 + 100 = 2100 ms.
     */
    private static final long SWITCH_CAMERA_INTERVAL = 1000 * 2 + 100;

    private Context mContext;

    private VideoProcessingTracker mVideoProcessingTracker = new VideoProcessingTracker();
    private GLVideoQuality mVideoQuality = GLVideoQuality.HIGH;

    private CameraView mCameraView;
    /**
     * Wall-clock time in ms of the last accepted switch. Starting at 0 lets the first switch
     * through, since the current time is far above 2100.
     */
    private long swctchCameraTime = 0;
    private MediaRecordPara mediaRecordPara;

    public CameraView getCameraView() {
        return mCameraView;
    }

    public static class VideoPara {

    }

    public static class MediaRecordPara {
        private Context context;

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }

    public MediaRecord(MediaRecordPara mediaRecordPara) {
        this.mediaRecordPara = mediaRecordPara;
    }


    /**
     * Must be called before resume and the other view calls, because they do nothing while
     * mCameraView is null. The selector and listener are set here so they are in place by the time
     * resume opens the camera. The view starts in PICTURE mode, and recording goes through video
     * snapshots.
     */
    public void startVideoPreview(CameraView cameraView, boolean mIsFront, VideoPara videoPara) {
        mCameraView = cameraView;
        mCameraView.setPreviewStreamSize(previewSizeSelector);
        mCameraView.addCameraListener(videoTakingCompleteListener);
        mCameraView.setMode(Mode.PICTURE);
        mCameraView.setFacing(mIsFront ? Facing.FRONT : Facing.BACK);
    }

    /**
     * Opens the camera on the attached view. This is a no-op if startVideoPreview has not run.
     */
    public void resume() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.open();
    }

    public void addCameraViewListener(CameraListener cameraViewListener) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.addCameraListener(cameraViewListener);
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack cameraPreviewCallBack) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.setCameraPreviewCallBack(cameraPreviewCallBack);
    }

    public void stopVideoPreview() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.close();
    }

    public void unInit() {

    }

    public boolean isAllVideoDone() {
        return mVideoProcessingTracker.isAllVideoDone();
    }

    public void setMode(boolean b) {
        if (isMediaRecordIllegal()) {
            return;
        }
    }

    private MusicPlayerImp mMusicPlayerImp;

    public void setMusicPlayerImp(MusicPlayerImp musicPlayerImp) {
        this.mMusicPlayerImp = musicPlayerImp;
    }

    public void startPlayMusic(String path) {
        if (mMusicPlayerImp != null) {
            mMusicPlayerImp.start(path);
        }
    }

    public void resumePlayMusic() {
        if (mMusicPlayerImp != null) {
            mMusicPlayerImp.resume();
        }
    }

    public void pausePlayMusic() {
        if (mMusicPlayerImp != null) {
            mMusicPlayerImp.pause();
        }
    }

    public void stopPlayMusic() {
        if (mMusicPlayerImp != null) {
            mMusicPlayerImp.stop();
        }
    }

    public void startRecord(String videoPath) {
        // Delegates with fixed defaults: maxLength 100000, duration 0 and no finish listener.
        startRecord(videoPath, 100000, 0, null);
    }

    public void startRecord(String videoPath, int maxLength, long duration, VideoRecorder.VideoDurationFinishListener videoDurationFinishListener) {
        if (isMediaRecordIllegal()) {
            return;
        }
        // The snapshot is started first, then its path is registered with the tracker. The tracker
        // later learns the outcome from videoTakingCompleteListener.
        mCameraView.takeVideoSnapshot(new File(videoPath), maxLength, duration, videoDurationFinishListener);
        mVideoProcessingTracker.takeVideo(videoPath);
    }

    public void stopRecord() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.stopVideo();
    }

    public void takePicture() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.takePictureSnapshot();
    }

    public void switchCamera() {
        if (isMediaRecordIllegal()) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Example: if the last switch was at 10000 ms and now is 11500 ms, the gap of 1500 is
        // under 2100, so the call is ignored and the timestamp is left unchanged.
        if (nowTime - swctchCameraTime < SWITCH_CAMERA_INTERVAL) {//防止切换过快
            return;
        }
        // The timestamp is updated only for accepted switches, so repeated rejected taps do not
        // extend the wait.
        swctchCameraTime = nowTime;
        mCameraView.toggleFacing();
        // getFacing already reflects the toggle here, so this checks the new camera and forces
        // flash off when it is the front one.
        if (mCameraView.getFacing() == Facing.FRONT) {//前置摄像头，则不打开闪光灯
            if (mCameraView.getFlash() != Flash.OFF) {
                mCameraView.setFlash(Flash.OFF);
            }
        }
    }

    public void setFlash(boolean bOpen) {
        if (isMediaRecordIllegal()) {
            return;
        }
        // true maps to TORCH, a continuous light, rather than a one-shot flash mode.
        mCameraView.setFlash(bOpen ? Flash.TORCH : Flash.OFF);
    }

    /**
     * A null view is the only condition treated as illegal.
     */
    private boolean isMediaRecordIllegal() {
        return mCameraView == null;
    }

    public void postOnGLThread(Runnable runnable) {
        mCameraView.postOnGLThread(runnable);
    }

    public void addFrameProcessor(FrameProcessor frameProcessor) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.addFrameProcessor(frameProcessor);
    }

    public void removeFrameProcessor(FrameProcessor frameProcessor) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.removeFrameProcessor(frameProcessor);
    }

    public void destroyVideoPreview() {
        mCameraView.destroy();
    }

    public interface MusicPlayerImp {
        void start(String musicPath);

        void resume();

        void pause();

        void stop();

        void setMusicVolume(float musicVolume);
    }


    public boolean isTakingVideo() {
        return mCameraView.isTakingVideo();
    }

    public boolean isTakingSnapShotVideo() {
        return mCameraView.isTakingSnapShotVideo();
    }

    public boolean isTakingPicture() {
        return mCameraView.isTakingPicture();
    }

    /**
     * Registered in startVideoPreview. It runs the default CameraListener handling, then hands
     * each video result or failure to the tracker so its completion state stays current.
     */
    private CameraListener videoTakingCompleteListener = new CameraListener() {
        @Override
        public void onVideoTaken(VideoResult result) {
            super.onVideoTaken(result);
            mVideoProcessingTracker.onVideoResult(result);
        }

        @Override
        public void onVideoFailure(VideoResult result, Throwable cause) {
            super.onVideoFailure(result,cause);
            mVideoProcessingTracker.onVideoFailure(result,cause);
        }
    };

    /**
     * Narrows the preview stream sizes to the single size the utility picks for the screen, and
     * sets the video bit rate from that size. If no size is picked, all source sizes are kept and
     * the bit rate is taken from a null size. On any exception, the source list is returned
     * unchanged and no bit rate is set.
     */
    private SizeSelector previewSizeSelector = new SizeSelector() {
        @Override
        public List<Size> select(List<Size> source) {
            try {
                List<Size> list = new ArrayList<>();
                Size size = GLGetPreviewParaUtil.getStreamSizeApproachScreen(source);
                if (size != null) {
                    list.add(size);
                    // The bit rate is only applied when a view is attached.
                    if (mCameraView != null) {
                        mCameraView.setVideoBitRate(GLGetPreviewParaUtil.getVideoBitRate(size));
                    }
                } else {
                    if (mCameraView != null) {
                        mCameraView.setVideoBitRate(GLGetPreviewParaUtil.getVideoBitRate(null));
                    }
                    return source;
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return source;
            }
        }
    };

    public int getCameraOrientationOnStart() {
        if (mCameraView == null) {
            // Returns 0 when no view is attached, instead of querying the camera.
            return 0;
        }
        return mCameraView.getCameraOrientationOnStart();
    }

    public void setMusicVolume(float musicVolume) {
        // Volume changes are ignored when no music player has been set.
        if (mMusicPlayerImp != null) {
            mMusicPlayerImp.setMusicVolume(musicVolume);
        }
    }

}
