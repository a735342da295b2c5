/*
 * Produces a small cover image for a live stream on one background thread and uploads it. A create
 * request queues a capture target on the shared PendingBitmapQueue; the captured frame comes back
 * through captureCallback as a worker message, black or missing frames are retried later, and a
 * usable frame is center-cropped to the target size. In merge mode the engine is also asked for a
 * player frame, and the two are placed side by side, or the live frame alone is used once a
 * five-second timeout passes. The upload flag, captured flags and bitmaps are shared between these
 * messages and reset after each upload, while streaming reschedules a new cover every five
 * minutes.
 */
package com.netease.cc.newlive.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.crop.CenterCrop;
import com.netease.cc.newlive.utils.AppConfig2;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.LiveStats;
import com.netease.cc.newlive.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CoverHelper implements Handler.Callback {
    private static final String TAG = "CoverHelper";
    private static final int MSG_SET_RUNNING = 701;
    private static final int MSG_SET_MERGE_MODE = 702;
    private static final int MSG_SUBMIT_PLAYER_COVER = 703;
    private static final int MSG_REQUEST_COVER = 704;
    private static final int MSG_SCHEDULE_COVER = 705;
    private static final int MSG_CREATE_COVER = 1000;
    private static final int MSG_LIVE_COVER = 1001;
    private static final int MSG_COVER_CAPTURE_TIMEOUT = 1002;
    private static final int MSG_PLAYER_COVER = 1003;
    private static final int MSG_LIVE_CAPTURE_COMPLETED = 1004;
    private static final int MSG_REQUEST_CAPTURE = 1005;
    private static final int EVENT_CAPTURE_PLAYER_COVER = 2001;
    private static final int EVENT_MERGE_COVER_RESULT = 2002;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_SINGLE = 1;
    /**
     * Read for its stream state, which decides whether covers keep being rescheduled, and for the
     * uid and token sent with the upload.
     */
    private LiveItem liveItem;
    private boolean liveCaptured = false;
    private boolean playerCaptured = false;
    private Bitmap playerBitmap = null;
    private Bitmap liveBitmap = null;
    private Bitmap mergedBitmap = null;
    /**
     * Set after each upload attempt and cleared by each create round, so one round uploads at most
     * once even if the timeout and late frames arrive too.
     */
    private boolean uploaded = false;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    private boolean mergeMode = false;
    /**
     * An order of 1 puts the live frame on the left half of a merged cover; any other value puts
     * the player frame there.
     */
    private short mergeOrder = 0;
    private int targetWidth = 320;
    private int targetHeight = 240;
    private boolean running = false;
    private InnerCCEngineListener engineListener = null;
    private PendingBitmapQueue queue;

    /**
     * Copies the frame so the worker owns a bitmap it may recycle; a null frame is still posted so
     * the worker can schedule a retry.
     */
    private CoverCallback captureCallback = new CoverCallback() {
        @Override
        public void onBitmap(Bitmap bitmap) {
            Bitmap cp = null;
            if (bitmap != null) {
                cp = Bitmap.createBitmap(bitmap);
            }
            if (workerHandler != null) {
                workerHandler.obtainMessage(MSG_LIVE_CAPTURE_COMPLETED, cp).sendToTarget();
            }
        }
    };

    /**
     * Runs on the worker thread, so the capture flags, bitmaps and upload flag are only touched
     * there.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bitmap bitmap;
            switch (msg.what) {
                case MSG_LIVE_CAPTURE_COMPLETED:
                    LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED");
                    bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        scheduleRetry();
                    } else {
                        if (!isBlackFrame(bitmap)) {
                            // The crop produces a new bitmap, so the copied frame can be recycled
                            // below whichever branch ran.
                            liveBitmap = CenterCrop.centerCrop(bitmap, targetWidth, targetHeight);
                            liveCaptured = true;
                            publishIfReady(false);
                        } else {
                            LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED Black Retry");
                            // A black frame restarts the whole create round after 30 seconds
                            // rather than just repeating the capture.
                            workerHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 30 * 1000);
                        }
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    break;
                case MSG_REQUEST_CAPTURE:
                    if (running) {
                        // Dropping queued duplicates keeps only one capture request outstanding
                        // for each retry.
                        workerHandler.removeMessages(MSG_REQUEST_CAPTURE);
                        enqueueCapture();
                    }
                    break;
                case MSG_CREATE_COVER:
                    // Clearing both pending types means a manual request replaces the scheduled
                    // round instead of adding a second one.
                    workerHandler.removeMessages(MSG_CREATE_COVER);
                    workerHandler.removeMessages(MSG_REQUEST_CAPTURE);
                    LogUtil.LOGI("[Cover] MSG_CREATE_COVER " + running);
                    if (!running) {
                        return false;
                    }
                    // Reopens publishing for this round; frames from the previous round were
                    // already reset by uploadCover.
                    uploaded = false;
                    enqueueCapture();
                    if (mergeMode && engineListener != null) {
                        engineListener.onEvent(EVENT_CAPTURE_PLAYER_COVER, null);
                        // If the player frame has not arrived within five seconds, the timeout
                        // publishes with whatever was captured.
                        workerHandler.sendEmptyMessageDelayed(MSG_COVER_CAPTURE_TIMEOUT, 1000 * 5);
                    }
                    if (running && liveItem.state == LiveItem.LiveState.STREAMING) {
                        // Self-rescheduling keeps a five-minute cover cycle only while the item is
                        // streaming; a different state ends the cycle after this round.
                        workerHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 1000 * 60 * 5);
                    }
                    break;
                case MSG_LIVE_COVER:
                    liveBitmap = (Bitmap) msg.obj;
                    liveCaptured = true;
                    publishIfReady(false);
                    break;
                case MSG_PLAYER_COVER:
                    playerBitmap = (Bitmap) msg.obj;
                    playerCaptured = true;
                    publishIfReady(false);
                    break;
                case MSG_COVER_CAPTURE_TIMEOUT:
                    // Skipped when both frames already arrived and the cover was uploaded.
                    if (!uploaded) {
                        LogUtil.LOGE("CoverHelper", "ERROR MSG_COVER_CAPTURE_TIMEOUT");
                        publishIfReady(true);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * The worker thread starts here and runs until release.
     */
    public CoverHelper(InnerCCEngineListener listener, LiveItem item, PendingBitmapQueue queue) {
        liveItem = item;
        engineListener = listener;
        this.queue = queue;
        workerThread = new HandlerThread("CoverHelperThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), messageCallback);
    }

    public void setRunning(boolean running) {
        applyRunning(running);
    }

    /**
     * Orientation 0 gives a portrait target of 240x320, any other value 320x240; with no listener
     * or config the previous size is kept.
     */
    private void applyRunning(boolean enable) {
        if (engineListener != null && liveItem.liveConfig != null) {
            if (liveItem.liveConfig.getOrientation() == 0) {
                targetWidth = 240;
                targetHeight = 320;
            } else {
                targetWidth = 320;
                targetHeight = 240;
            }
        }
        // Only a real change acts: stopping cancels pending create rounds, starting posts an
        // immediate one.
        if (enable != running) {
            this.running = enable;
            if (!running) {
                workerHandler.removeMessages(MSG_CREATE_COVER);
            } else {
                workerHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
            }
        }
    }

    public void setMergeMode(boolean mode, short order) {
        mergeMode = mode;
        mergeOrder = order;
    }

    public void requestCover() {
        scheduleCover();
    }

    public void scheduleCover() {
        if (workerHandler != null) {
            workerHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
        }
    }

    public void submitPlayerCover(Bitmap bitmap) {
        if (workerHandler != null) {
            workerHandler.obtainMessage(MSG_PLAYER_COVER, bitmap).sendToTarget();
        }
    }

    /**
     * Lets a handler that uses this object as its callback forward control codes to the public
     * methods; for MSG_SET_MERGE_MODE the order travels in arg1 and the flag in obj.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_SET_RUNNING:
                setRunning((boolean) message.obj);
                break;
            case MSG_SET_MERGE_MODE:
                setMergeMode((boolean) message.obj, (short) message.arg1);
                break;
            case MSG_SUBMIT_PLAYER_COVER:
                submitPlayerCover((Bitmap) message.obj);
                break;
            case MSG_REQUEST_COVER:
                requestCover();
                break;
            case MSG_SCHEDULE_COVER:
                scheduleCover();
                break;
        }
        return false;
    }

    private void scheduleRetry() {
        // A missing frame only repeats the capture after five seconds, without resetting the round
        // or asking again for a player frame.
        if (running && workerHandler != null) {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(MSG_REQUEST_CAPTURE), 5 * 1000);
        }
    }

    private void enqueueCapture() {
        queue.enqueue(new CaptureTarget.Builder().withCallback(captureCallback).build());
    }

    /**
     * Samples only two pixels, top-left and center; both must be opaque black (ARGB 0xFF000000)
     * for the frame to count as black. A frame with a dark corner but a bright center passes.
     */
    private boolean isBlackFrame(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        boolean bLeftTop = 0xFF000000 == bitmap.getPixel(0, 0);
        boolean bCenter = 0xFF000000 == bitmap.getPixel(x, y);
        return bLeftTop && bCenter;
    }

    /**
     * Force is passed only by the timeout and matters only in merge mode, where it lets a partial
     * set of frames be published.
     */
    private void publishIfReady(boolean force) {
        if (uploaded) {
            return;
        }
        if (mergeMode) {
            mergeCovers(force);
            return;
        }
        if (!liveCaptured) {
            return;
        }

        if (liveBitmap != null) {
            uploadCover(liveBitmap);
        }
    }

    private void uploadCover(Bitmap bitmap) {
        File file;
        Log.i(TAG, "upload Cover ");
        // The file is always named live_cover in the cache directory, so each upload overwrites
        // the previous one.
        file = bitmap != null ? saveBitmap(bitmap, "live_cover") : null;
        if (file != null) {
            if (file.exists()) {
                LiveStats stat = liveItem.stats;
                String url = AppConfig2.debugMode
                        ? "https://api.dev.cover.example/updatecover"
                        : "https://api.cover.example/updatecover";
                HttpUtils.uploadImage(url, file, stat.uid, stat.token);
            }
        }
        // Flags reset and uploaded is set even when saving failed, so a failed save ends the round
        // without retrying.
        liveCaptured = false;
        playerCaptured = false;
        uploaded = true;
        recycleBitmaps();
    }

    private boolean mergeCovers(boolean forceBySelf) {
        Log.e(TAG, "checkAndSendMergeCover isPlayerCoverCaptured:" + playerCaptured + " isLiveCoverCaptured:" + liveCaptured);

        // Example: with the live frame captured and no player frame, the timeout forces this path,
        // mergeBitmaps gets a null and returns false, and the live frame is uploaded alone with a
        // "failed" result event.
        if (forceBySelf || (playerCaptured && liveCaptured)) {
            int state = ACTION_NONE;
            boolean merged;
            if (mergeOrder == 1) {
                merged = mergeBitmaps(liveBitmap, playerBitmap, targetWidth, targetHeight);
            } else {
                merged = mergeBitmaps(playerBitmap, liveBitmap, targetWidth, targetHeight);
            }
            if (merged) {
                state = ACTION_SINGLE;
                uploadCover(mergedBitmap);
            } else {
                state = ACTION_NONE;
                uploadCover(liveBitmap);
            }
            // The engine is told whether the side-by-side merge succeeded; ACTION_SINGLE marks
            // success.
            engineListener.onEvent(EVENT_MERGE_COVER_RESULT, state == ACTION_SINGLE ? "success" : "failed");
            recycleBitmaps();
        }
        return false;
    }

    /**
     * Returns true only when both inputs are present, the size is nonzero and both halves were
     * cropped; the result is left in mergedBitmap for the caller to upload.
     */
    private boolean  mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, int width, int height) {
        if (bitmap1 == null || bitmap2 == null) {
            return false;
        }

        if (width == 0 || height == 0) {
            return false;
        }

        Bitmap bitmap1_crop = null;
        Bitmap bitmap2_crop = null;
        try {
            //合并后的bitmap，大小为参数width,height
            mergedBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());

            // Each half is width/2 wide; for a 320x240 target both halves are 160x240 and the
            // second is drawn at x=160.
            bitmap1_crop = cropScaled(bitmap1, width / 2, height);
            bitmap2_crop = cropScaled(bitmap2, width / 2, height);

            if (bitmap1_crop == null || bitmap2_crop == null) {
                LogUtil.LOGE("bitmap1_crop:" + (bitmap1_crop != null)
                        + "bitmap2_crop:" + (bitmap2_crop != null));
                return false;
            }

            Canvas canvas = new Canvas(mergedBitmap);
            if (bitmap1_crop != null) {
                canvas.drawBitmap(bitmap1_crop, 0, 0, null);
            }
            if (bitmap2_crop != null) {
                canvas.drawBitmap(bitmap2_crop, width / 2, 0, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LOGE("[error] merge bitmap exception:" + e.toString());
        } finally {
            // The crops are temporary; only mergedBitmap outlives this call and is freed by
            // recycleBitmaps after upload.
            if (bitmap1_crop != null) {
                bitmap1_crop.recycle();
            }
            if (bitmap2_crop != null) {
                bitmap2_crop.recycle();
            }
        }
        return false;
    }

    private void recycleBitmaps() {
        if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
        if (liveBitmap != null && !liveBitmap.isRecycled()) {
            liveBitmap.recycle();
            liveBitmap = null;
        }
        if (playerBitmap != null && !playerBitmap.isRecycled()) {
            playerBitmap.recycle();
            playerBitmap = null;
        }
    }

    /**
     * Cuts the largest centered region with the target's aspect ratio and scales it to the target
     * size; returns null on a null or zero-sized input or when bitmap creation throws.
     */
    private Bitmap cropScaled(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            return null;
        }
        int cutPicWidth, cutPicHeight;
        int posX, posY;
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();

        if (picWidth == 0 || picHeight == 0) {
            LogUtil.LOGE("[Error] pic param error width:" + picWidth + " height:" + picHeight);
            return null;
        }

        Bitmap sizeBitmap = null;

        try {
            Matrix matrix = new Matrix();
            // Example: a 1280x720 source for a 160x240 target has target ratio 1.5 above 0.5625,
            // so the full height is kept and the cut width is 720/1.5=480; scale is 1/3, posX is
            // (1280-480)/2=400, giving 160x240.
            if ((float) targetHeight / targetWidth > (float) picHeight / picWidth) {
                cutPicHeight = picHeight;
                cutPicWidth = (int) (picHeight / ((float) targetHeight / targetWidth));
            } else {
                cutPicWidth = picWidth;
                // Example: a 720x1280 source for the same target keeps the full width, cut height
                // 720*1.5=1080, and posY is (1280-1080)/2=100.
                cutPicHeight = (int) (picWidth * ((float) targetHeight / targetWidth));
            }

            // Both ratios are equal up to int truncation; taking the larger keeps the output from
            // falling a pixel short of the target.
            float scale = Math.max((float) targetHeight / cutPicHeight, (float) targetWidth / cutPicWidth);
            matrix.postScale(scale, scale);

            posX = (picWidth - cutPicWidth) / 2;
            posY = (picHeight - cutPicHeight) / 2;

            LogUtil.LOGI(TAG, "[Magic] picwidth:" + picWidth + " picheight:" + picHeight
                    + " targetWidth:" + targetWidth + " targetHeight:" + targetHeight
                    + " cutPicWidth:" + cutPicWidth + " cutPicHeight:" + cutPicHeight
                    + " posX:" + posX + " posY:" + posY + " scale:" + scale);

            sizeBitmap = Bitmap.createBitmap(bitmap, posX, posY, cutPicWidth, cutPicHeight, matrix, false);

        } catch (Exception e) {
            LogUtil.LOGE("[Error] getScaledBitmap " + e.toString());
        }
        return sizeBitmap;
    }

    /**
     * Replaces any earlier file with the same name. A write error is logged, the partial file is
     * removed, and null is returned.
     */
    private File saveBitmap(Bitmap bitmap, String path) {
        File targetFile = cacheFile(path);
        if (targetFile == null) {
            return null;
        }
        if (targetFile.exists()) {
            targetFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            targetFile.delete();
            return null;
        }
        return targetFile;
    }


    private File cacheFile(String path) {
        String fullPath = resolveCachePath(path);
        if (fullPath.isEmpty()) {
            return null;
        }
        return new File(fullPath);
    }

    private String cacheDir = "";

    /**
     * The directory is fetched from the listener once and cached; later calls reuse it.
     */
    private String resolveCachePath(String path) {
        if (cacheDir.isEmpty() && engineListener != null) {
            cacheDir = engineListener.getCacheDir();
        }
        return cacheDir + "/" + path;
    }

    /**
     * Stops the worker thread, discarding its pending messages, and drops its handler so later
     * public calls do nothing.
     */
    public void release(){
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }
        workerHandler = null;
        engineListener = null;
        messageCallback = null;
        if (playerBitmap != null) {
            if (!playerBitmap.isRecycled()) {
                playerBitmap.recycle();
            }
            playerBitmap = null;
        }
        recycleBitmaps();
    }


    public interface CoverCallback {
        void onBitmap(Bitmap bitmap);
    }
}
