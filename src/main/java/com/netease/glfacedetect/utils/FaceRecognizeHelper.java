/*
 * Collects face-check data during a recording. Each faceDetect call takes the latest camera frame
 * stored by process and asks the face SDK for a status. Depending on the caller's current stage,
 * it then either records action frames and a base image, or keeps the best-scoring lighting frames
 * for each colour period in priority queues. Frames are written as JPEG files on the async
 * handler, and an atomic counter tracks the writes still in flight. onNewColor and onNewColorEnd
 * bracket each colour period with timestamps that decide which frames count. Once setDone has been
 * called and the counter reaches zero, checkDone trims and de-duplicates the kept frames, writes a
 * JSON summary, zips the folder and reports through the callback on the UI handler.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.netease.aoe.AIFaceSuite;
import com.netease.aoe.FaceQualityParams;
import com.netease.aoe.FaceStatus;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.glfacedetect.bean.FaceDetectActionParam;
import com.netease.glfacedetect.bean.FaceInfo;
import com.netease.glfacedetect.bean.RgbItem;
import com.netease.glfacedetect.video.cameraview.Frame;
import com.netease.glfacedetect.video.cameraview.FrameProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceRecognizeHelper implements FrameProcessor {

    public static final int CODE_SUC = 0; // 人脸校验成功
    public static final int CODE_FACE_NOT_IN_FRAME = 1; // 人脸未在人脸框
    public static final int CODE_NO_FACE = 2; // 未检测到人脸
    public static final int CODE_FACE_OUT_OF_FRAME = 3; // 人脸超出人脸框
    public static final int CODE_MULTI_FACE = 4; // 检测到多张人脸
    public static final int CODE_TOO_DARK = 5; // 环境太暗
    public static final int CODE_TOO_LIGHT = 6; // 环境太亮
    public static final int CODE_NOT_IN_ACTION = 10; // 未做动作
    public static final int CODE_ACTION_DETECT_START = 15; // 动作检测开始
    public static final int CODE_ACTION_DETECT_ING = 20; // 正在做动作
    public static final int CODE_ACTION_TIMEOUT = 30; // 动作做的过程超时
    public static final int CODE_FACE_INVALID = 70; // 人脸无效
    public static final int CODE_FACE_NOT_DIRECT = 80; // 人脸未朝向屏幕
    public static final int CODE_NOT_SILENCE = 60; // 当前期望静默动作
    /**
     * Action selectors; faceDetect takes the action as a plain int and passes it to the SDK
     * unchanged.
     */
    public static final int ACTION_EYE = 0;
    public static final int ACTION_MOUSE = 1;

    private static final String TAG = "FaceRecognizeHelper";
    /**
     * Resolved once, when the class is loaded, from FileUtil's video directory; the JPEG folder,
     * the JSON file and the zip all sit under it.
     */
    private static final String FACE_INFO_PATH = FileUtil.getVideoDir() + "/face_infos/";

    /**
     * True only for codes 1, 2 and 3, the cases where the face is missing or not placed in the
     * frame. Lighting, multi-face and action codes return false.
     */
    public static boolean isFaceRecognizeError(int code) {
        return code == CODE_FACE_NOT_IN_FRAME || code == CODE_NO_FACE || code == CODE_FACE_OUT_OF_FRAME;
    }

    private final String mFaceInfoPath = FACE_INFO_PATH + "origin/";
    private final String mFaceInfoJsonPath = mFaceInfoPath + "face_infos.json";
    private final String mFaceInfoZipPath = FACE_INFO_PATH + "face_infos.zip";
    /**
     * uiHandler delivers the final callback. asyncHandler runs every file write, delete and zip
     * task in the order they were posted.
     */
    private Handler uiHandler;
    private Handler asyncHandler;
    private FaceResultCallback faceResultCallback;
    /**
     * Replaced as a whole object by process, so a reader that grabs this reference sees data and
     * timestamp from the same frame.
     */
    private FaceFrame mCurrentCameraPreviewData = new FaceFrame();
    private boolean isFrontCamera;

    /**
     * Stage passed in with each faceDetect call. handleFaceInfo acts only on 1 (action frames plus
     * base image) and 3 (lighting frames).
     */
    private int mCurrentStatus;
    /**
     * These hold the preview height and width swapped, exactly as faceDetect assigns them. saveJpg
     * reads them when its task runs, not when the task is posted.
     */
    private int mWidth;
    private int mHeight;

    public void setFaceResultCallback(FaceResultCallback faceResultCallback) {
        this.faceResultCallback = faceResultCallback;
    }

    private boolean mSilenceAction = false;
    private Map<String, FaceInfo.FaceActionInfo> mActionInfo = new HashMap<>();
    private Map<String, FaceInfo.FaceLightingInfo> mLightingInfo = new HashMap<>();
    /**
     * Keys for mActionInfo and lighting file names are built from these counters as decimal
     * strings, starting at 1.
     */
    private int mActionInfoFrameIndex = 1;
    private int mLightingInfoFrameIndex = 1;

    /**
     * Number of JPEG save and delete tasks posted but not yet finished. checkDone proceeds only
     * when it is zero.
     */
    private AtomicInteger mCurrentDealingJpgCount = new AtomicInteger();
    /**
     * One priority queue per colour period. The last entry is the current queue, and index 0 is
     * the queue created lazily before any colour started.
     */
    private List<PriorityQueue<FaceInfo.FaceLightingInfo>> mTopKQueueList = new ArrayList<>();
    /**
     * Set by setDone. checkDone does nothing until this is true, so a save finishing earlier does
     * not finalize the data.
     */
    private AtomicBoolean mDoneCall = new AtomicBoolean(false);
    private long recordStartTime = 0L;

    public void setRecordStartTime(long recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    /**
     * Digest strings of frames already accepted, shared across all queues in checkDone, so an
     * identical file in a later queue is dropped.
     */
    private List<String> savedJpgList = new ArrayList<>();

    /**
     * Keyed by queue identity, because PriorityQueue does not override equals or hashCode. Adding
     * or removing frames therefore does not break the lookup.
     */
    public Map<PriorityQueue<FaceInfo.FaceLightingInfo>, ColorDuration> colorDurationMap = new HashMap<>();

    /**
     * Wall-clock bounds of one colour period. An end of 0 means the period is still open.
     */
    class ColorDuration {
        public long colorStartTime = 0L;
        public long colorEndTime = 0L;
    }

    /**
     * Snapshot of one preview frame with its timestamp, as handed to process.
     */
    private class FaceFrame {
        byte[] data;
        long timeStamp;
    }

    private FaceInfo mFaceInfo;

    private AIFaceSuite mFaceSuiteSdk;
    private FaceDetectActionParam mParams;

    private FaceQualityParams mFaceQualityParams;

    public FaceRecognizeHelper(Context context, Handler uiHandler, Handler asyncHandler) {
        mFaceSuiteSdk = new AIFaceSuite(context);
        this.uiHandler = uiHandler;
        this.asyncHandler = asyncHandler;
        // initFaceInfo must run before anything else touches mFaceInfo. It links the shared action
        // and lighting maps, so later puts into them appear in the JSON.
        initFaceInfo();
        // Clears leftovers of an earlier session from the origin folder so the zip holds only this
        // run's images.
        initFile();
    }

    private void initFaceInfo() {
        mFaceInfo = new FaceInfo();
        // Minute-resolution local time string stored in the JSON summary.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        mFaceInfo.time = dateFormat.format(curDate);
        // Platform code written into the summary as the fixed value 2.
        mFaceInfo.os = 2;
        mFaceInfo.osVersion = DeviceUtils.getSDKVersionName();
        mFaceInfo.machine = Build.MODEL;
        mFaceInfo.version = getSdkVersion();
        mFaceInfo.faceActionInfo = mActionInfo;
        mFaceInfo.faceLightingInfo = mLightingInfo;
    }

    public void setFaceInfo(int videoWidth, int videoHeight) {
        // Only stored in the summary; the JPEG encoding uses mWidth and mHeight instead.
        mFaceInfo.videoWidth = videoWidth;
        mFaceInfo.videoHeight = videoHeight;
    }

    public String getSdkVersion() {
        // Empty string when the SDK object is absent.
        if (mFaceSuiteSdk != null) {
            return mFaceSuiteSdk.getVersion();
        }
        return "";
    }

    private void initFile() {
        try {
            // Exceptions are only printed, so construction goes on even if the folder cannot be
            // removed.
            FileUtil.deleteDictionary(new File(mFaceInfoPath), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void process(Frame frame, byte[] data, long timeStamp) {
        // A new holder is built each time instead of mutating the old one. This way faceDetect,
        // which reads the reference once, never mixes one frame's bytes with another frame's
        // timestamp.
        mCurrentCameraPreviewData = new FaceFrame();
        mCurrentCameraPreviewData.data = data;
        mCurrentCameraPreviewData.timeStamp = timeStamp;
    }

    // face detect
    private Queue<FaceInfo.FaceActionInfo> mTempFaceActionInfo = new LinkedList<>();

    /**
     * 人脸检测
     *
     * @param isFrontCamera       是否是前置摄像头
     * @return 人脸检测状态标识
     */
    public int faceDetect(int faceAction, int previewHeight, int previewWidth, int orientation, boolean isFrontCamera,
                          float[] landmarks, boolean isValidFrame,
                          int currentStatus, RgbItem rgbItem) {

        // Fetched before the timestamp check so the same queue is used both for inColorDuration
        // and for storing the frame. If no colour has started yet, this lazily creates queue 0,
        // which has no duration and so accepts nothing.
        PriorityQueue<FaceInfo.FaceLightingInfo> topKQueue = getCurrentTopQueue();
        mCurrentStatus = currentStatus;
        // Width and height are stored swapped on purpose for saveJpg, which builds a YuvImage from
        // them in that layout.
        mWidth = previewHeight;
        mHeight = previewWidth;
        // Taken once into a local variable; process may replace the field at any moment from the
        // camera side.
        FaceFrame frontFrameData = mCurrentCameraPreviewData;
        // 判断当前时间戳是否在开始指定的时间戳内
        boolean inColorDuration = inColorDuration(topKQueue, frontFrameData.timeStamp);

        byte[] frameData = frontFrameData.data;
        // The SDK receives the raw frame with width and height in their original order, together
        // with mSilenceAction set by setFaceParams or setSilenceAction.
        FaceStatus faceStatus = mFaceSuiteSdk.faceDetectStatus(faceAction, frameData, previewWidth, previewHeight, orientation,
                isFrontCamera, landmarks, isValidFrame, mSilenceAction);
        // Stored for saveJpg, which reads it later on the async handler to decide whether to add
        // the extra 180-degree turn.
        this.isFrontCamera = isFrontCamera;
        LogUtil.d(TAG, "currntFaceStauts: " + faceStatus.current_face_status);

        // 收集当前人脸相关信息，人脸动作数据、人脸朝向角度等
        handleFaceInfo(faceStatus, frameData, landmarks, rgbItem, topKQueue, inColorDuration, frontFrameData.timeStamp);
        // Reads rgbItem without a null check, so callers must always pass one.
        Log.d("人脸识别_动画", "queue size=" + topKQueue.size() + ",index=" + mTopKQueueList.indexOf(topKQueue) + ",color=" + rgbItem.getColor() + ",inColor:" + inColorDuration + ",topK" + getImageTopK());

        // The SDK status is returned unchanged, whatever handleFaceInfo recorded.
        return faceStatus.current_face_status;
    }

    public void setFaceParams(FaceDetectActionParam params) {
        // A null argument leaves both the earlier parameters and the SDK settings untouched.
        if (params == null) {
            return;
        }
        mParams = params;
        LogUtil.d(TAG, "topk:" + getImageTopK());
        mFaceQualityParams = new FaceQualityParams();
        // A currentFaceAction of -1 marks silent mode. Any other value other than EMPTY_VALUE is
        // just copied into the quality params.
        if (params.currentFaceAction != FaceDetectActionParam.EMPTY_VALUE) {
            if (params.currentFaceAction == -1) {
                mSilenceAction = true;
            }
            mFaceQualityParams.currentFaceAction = params.currentFaceAction;
        }

        // When sendImageTopK is -1 it is not copied into the quality params. getImageTopK still
        // reads mParams directly, so -1 there means no lighting frames are kept.
        if (params.sendImageTopK != -1) {
            mFaceQualityParams.sendImageTopK = params.sendImageTopK;
        }

        mFaceSuiteSdk.setFaceParamsV1(params.getSDKParams());
    }

    public void setSilenceAction(boolean silence) {
        mSilenceAction = silence;
    }

    public int getCurrentFaceAction() {
        // Returns -1 until setFaceParams has run with non-null params.
        if (mFaceQualityParams != null) {
            return mFaceQualityParams.currentFaceAction;
        }
        return -1;
    }

    private void handleFaceInfo(FaceStatus faceStatus, byte[] data, float[] landmarks, RgbItem rgbItem,
                                PriorityQueue<FaceInfo.FaceLightingInfo> topKQueue,
                                boolean inColorDuration, long timestamp) {
        // Stage 1 collects action frames and the base image; stage 3 collects lighting frames. Any
        // other stage records nothing.
        if (mCurrentStatus == 1) {
            float[] rotate = null;
            switch (faceStatus.current_face_status) {
                case CODE_ACTION_DETECT_START:
                    // Keeps at most the three latest pre-action frames. For example, with three
                    // buffered, one is polled and the new one added, leaving three.
                    if (!mTempFaceActionInfo.isEmpty()) {
                        if (mTempFaceActionInfo.size() > 2) {
                            mTempFaceActionInfo.poll();
                        }
                    }
                    rotate = handleRotate(faceStatus);
                    mTempFaceActionInfo.add(new FaceInfo.FaceActionInfo(faceStatus, rotate, landmarks));
                    break;
                case CODE_SUC:
                    // fall through
                case CODE_ACTION_DETECT_ING:
                    // When the action starts or succeeds, the buffered pre-action frames are
                    // flushed first, in arrival order, so their keys come before the current
                    // frame.
                    for (FaceInfo.FaceActionInfo faceActionInfo : mTempFaceActionInfo) {
                        mActionInfo.put("" + mActionInfoFrameIndex, faceActionInfo);
                        mActionInfoFrameIndex++;
                    }
                    mTempFaceActionInfo.clear();

                    rotate = handleRotate(faceStatus);
                    mActionInfo.put("" + mActionInfoFrameIndex, new FaceInfo.FaceActionInfo(faceStatus, rotate, landmarks));
                    mActionInfoFrameIndex++;

                    // The format string has no placeholder, so the name is always base.jpg. Each
                    // success therefore overwrites the same file and replaces baseInfo.
                    FaceInfo.FaceLightingInfo faceStatistics = new FaceInfo.FaceLightingInfo(String.format("base.jpg", "" + mLightingInfoFrameIndex), rgbItem, faceStatus, rotate, landmarks, 0L);
                    saveJpg(faceStatistics, data);
                    mFaceInfo.baseInfo = faceStatistics;
                    break;
                // 非法状态
                default:
                    // Any other status discards the collected action data and restarts numbering
                    // at 0, so the next put uses key 0.
                    mActionInfoFrameIndex = 0;
                    mTempFaceActionInfo.clear();
                    mActionInfo.clear();
                    break;
            }
        } else if (mCurrentStatus == 3) {
            // With no params, or sendImageTopK at 0 or below, stage 3 keeps nothing.
            if (getImageTopK() > 0) { // 校验图片要大于0
                if (faceStatus.current_face_status == CODE_SUC) { // 当前人脸框状态 == 校验成功
                    if (inColorDuration) { // 当前帧在变色期间内
                        Log.d("人脸识别_动画_时间戳", "当前使用的时间戳" + timestamp + ",当前放入的index" + mTopKQueueList.indexOf(topKQueue) + "，分数" + faceStatus.face_score);
                        // Top-K selection: fill the queue up to K frames, then replace the head
                        // only when the new score is higher. For example, with K=3 and scores 0.6,
                        // 0.7, 0.8, a new 0.75 evicts 0.6 and deletes its file.
                        if (topKQueue.size() < getImageTopK()) { // 队列未满
                            float[] rotate = handleRotate(faceStatus);
                            FaceInfo.FaceLightingInfo faceStatistics = new FaceInfo.FaceLightingInfo(String.format("%s.jpg", "" + mLightingInfoFrameIndex), rgbItem, faceStatus, rotate, landmarks,
                                    (System.currentTimeMillis() - recordStartTime));
                            topKQueue.add(faceStatistics);
                            saveJpg(faceStatistics, data);
                        } else { // 当前得分高
                            // Because of the comparator, peek gives the lowest score in the queue.
                            if (topKQueue.peek().faceScore < faceStatus.face_score) {
                                float[] rotate = handleRotate(faceStatus);
                                FaceInfo.FaceLightingInfo faceStatistics = new FaceInfo.FaceLightingInfo(String.format("%s.jpg", "" + mLightingInfoFrameIndex), rgbItem, faceStatus, rotate, landmarks,
                                        (System.currentTimeMillis() - recordStartTime));
                                deleteJpg(topKQueue.poll());
                                topKQueue.add(faceStatistics);
                                saveJpg(faceStatistics, data);
                            }
                        }
                        // Advances for every in-period success frame, kept or not, so file names
                        // are unique but may skip numbers.
                        mLightingInfoFrameIndex++;
                    }
                }
            }
        }
    }

    public PriorityQueue<FaceInfo.FaceLightingInfo> getCurrentTopQueue() {
        // Lazily creates the first queue, so the list is never empty after this call.
        if (mTopKQueueList.size() == 0) {
            mTopKQueueList.add(getNewTopQueue());
        }
        return mTopKQueueList.get(mTopKQueueList.size() - 1);
    }

    /**
     * 记录变色开始时间，并新建一个队列放入mTopKQueueList
     */
    public void onNewColor() {
        PriorityQueue<FaceInfo.FaceLightingInfo> newTopQueue = getNewTopQueue();
        ColorDuration duration = new ColorDuration();
        // The start is set 10 ms after now; frames stamped at or before that instant fall outside
        // the period.
        duration.colorStartTime = System.currentTimeMillis() + 10L;
        colorDurationMap.put(newTopQueue, duration);
        Log.d("人脸识别_动画_时间戳", "开始_时间戳" + colorDurationMap.size() + "," + duration.colorStartTime + "," + duration.colorEndTime);
        // The new queue becomes the current one for every later faceDetect call, until the next
        // onNewColor.
        mTopKQueueList.add(newTopQueue);
    }

    /**
     * 当结束变色区域时记录变色结束时间
     */
    public void onNewColorEnd() {
        // Marks the end on whichever queue is current. If it is the lazy first queue, which has no
        // duration, nothing happens.
        PriorityQueue<FaceInfo.FaceLightingInfo> newTopQueue = getCurrentTopQueue();
        ColorDuration duration = colorDurationMap.get(newTopQueue);
        if (duration != null) {
            duration.colorEndTime = System.currentTimeMillis() + 10L;
            Log.d("人脸识别_动画_时间戳", "结束_时间戳" + colorDurationMap.size() + "," + duration.colorStartTime + "," + duration.colorEndTime);
        }
    }

    /**
     * 判断时间戳是否在该队列对应的变色期间内
     *
     * @param timeStamp       当前时间戳
     * @param topKQueue       最高分裁剪图像队列（优先级队列）
     * @return 返回是否在变色时间
     */
    public boolean inColorDuration(PriorityQueue<FaceInfo.FaceLightingInfo> topKQueue, long timeStamp) {
        ColorDuration duration = colorDurationMap.get(topKQueue);
        if (duration != null) {
            // An open period accepts any timestamp after its start. For example, with start 1000
            // and end 0, a frame at 1500 counts.
            if (duration.colorEndTime == 0 && duration.colorStartTime < timeStamp) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功1," + timeStamp);
                return true;
            }
            // A closed period accepts only timestamps strictly between start and end. For example,
            // with start 1000 and end 2000, 1500 counts but 2500 and 1000 do not.
            if (duration.colorEndTime > duration.colorStartTime && timeStamp > duration.colorStartTime && timeStamp < duration.colorEndTime) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功2," + timeStamp);
                return true;
            }
        }
        return false;
    }

    /**
     * 动画裁剪图像队列
     *
     * @return 返回最新的裁剪图像队列（优先级队列）
     */
    public PriorityQueue<FaceInfo.FaceLightingInfo> getNewTopQueue() {
        // The initial capacity of 8 is only a sizing hint; the queue still grows past it.
        return new PriorityQueue<>(8, new Comparator<FaceInfo.FaceLightingInfo>() {
            @Override
            public int compare(FaceInfo.FaceLightingInfo left, FaceInfo.FaceLightingInfo right) {
                if (left == null || right == null) {
                    return 0;
                } else if (left != null) {
                    // Orders by ascending faceScore, returning -1 when left scores lower. This
                    // makes the queue a min-heap whose head is the weakest kept frame; equal
                    // scores compare as 0.
                    float v = left.faceScore - right.faceScore;
                    if (v != 0) {
                        float v1 = right.faceScore - left.faceScore;
                        if (v1 > 0) return -1;
                        else return 1;
                    }
                }
                return 0;
            }
        });
    }

    private float[] handleRotate(FaceStatus faceStatus) {
        float[] rotate = null;
        if (faceStatus.face_landmarks != null) {
            // Landmarks are read as (x, y, z) triples and turned into (1 - y, x, z). For example,
            // (0.2, 0.3, 5) becomes (0.7, 0.2, 5). Trailing values beyond the last full triple
            // stay 0.
            rotate = new float[faceStatus.face_landmarks.length];
            for (int m = 0; m < faceStatus.face_landmarks.length / 3; m++) {
                if (m * 3 < faceStatus.face_landmarks.length && m * 3 + 1 < faceStatus.face_landmarks.length
                        && m * 3 + 2 < faceStatus.face_landmarks.length) {
                    rotate[m * 3] = 1 - faceStatus.face_landmarks[m * 3 + 1];
                    rotate[m * 3 + 1] = faceStatus.face_landmarks[m * 3];
                    rotate[m * 3 + 2] = faceStatus.face_landmarks[m * 3 + 2];
                }
            }
        }

        // Null when the SDK returned no landmarks.
        return rotate;
    }

    private void deleteJpg(FaceInfo.FaceLightingInfo faceStatistics) {
        if (faceStatistics == null) return;
        // Counted like a save so checkDone waits for it. Unlike saveJpg, reaching zero here does
        // not call checkDone itself.
        mCurrentDealingJpgCount.incrementAndGet();

        LogUtil.d(TAG, "删除前一图片：" + mCurrentDealingJpgCount.get());
        final String name = faceStatistics.name;
        asyncHandler.post(new Runnable() {
            @Override
            public void run() {
                // The name is captured before posting, so the file deleted is the one that was
                // evicted, even if the object changes later.
                String filePath = mFaceInfoPath + name;
                // The counter is decremented whether or not the delete succeeds, so a failed
                // delete cannot stall checkDone.
                if (FileUtil.deleteFile(new File(filePath))) {
                    mCurrentDealingJpgCount.decrementAndGet();
                    LogUtil.d(TAG, "当前图片删除结束：" + mCurrentDealingJpgCount.get());
                } else {
                    mCurrentDealingJpgCount.decrementAndGet();
                }
            }
        });
    }

    private void saveJpg(FaceInfo.FaceLightingInfo data, byte[] bytes) {
        // Without frame bytes nothing is counted or posted.
        if (bytes == null) {
            LogUtil.e(TAG, "frame data null");
            return;
        }

        // Incremented on the caller's thread before posting, so checkDone cannot see zero while
        // this save is still queued.
        mCurrentDealingJpgCount.incrementAndGet();

        final String name = data.name;

        LogUtil.d(TAG, "当前保存图片：" + mCurrentDealingJpgCount.get());
        asyncHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(mFaceInfoPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String filePath = mFaceInfoPath + name;
                    File file = new File(filePath);
                    // An existing file with the same name, such as base.jpg, is removed so that
                    // createNewFile succeeds.
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        // First turned 270 degrees with a mirror; the back camera also gets a
                        // 180-degree turn. The resulting NV21 buffer is mHeight wide and mWidth
                        // tall, matching the YuvImage below.
                        byte[] temp = rotateYUVDegree270AndMirror(bytes, mWidth, mHeight);
                        if (!isFrontCamera) {
                            temp = rotateYUV420Degree180(temp, mWidth, mHeight);
                        }

                        FileOutputStream fos = new FileOutputStream(file);
                        YuvImage image = new YuvImage(temp, ImageFormat.NV21, mHeight, mWidth, null);
                        // Encodes the whole image at JPEG quality 70.
                        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 70, fos);
                        fos.close();
                    }
                    // The last task to finish triggers checkDone. It still only proceeds if
                    // setDone was already called.
                    int jpgCount = mCurrentDealingJpgCount.decrementAndGet();
                    if (jpgCount == 0) {
                        checkDone();
                    }
                    LogUtil.d(TAG, "当前图片保存结束：" + jpgCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed save still releases its count, so finalization is not blocked
                    // forever.
                    if (mCurrentDealingJpgCount.decrementAndGet() == 0) {
                        checkDone();
                    }
                }
            }
        });
    }

    public void checkDone() {
        // Runs only when no file task is pending and setDone has been called. The save task that
        // drops the counter to zero is what usually calls it.
        if (mCurrentDealingJpgCount.get() == 0 && mDoneCall.get()) {
            mFaceInfo.optimalFrameList = new ArrayList<>();
            // Drops queue 0 when it holds nothing, which is the case for the lazily created queue
            // used before the first colour.
            if (mTopKQueueList != null && (mTopKQueueList.get(0) == null || mTopKQueueList.get(0).size() == 0)) {
                mTopKQueueList.remove(0);
            }
            for (int j = 0; j < mTopKQueueList.size(); j++) {
                // Copied in the PriorityQueue's internal heap order, not sorted. Index 0 is the
                // head, the lowest score.
                List<FaceInfo.FaceLightingInfo> infos = new ArrayList<>(mTopKQueueList.get(j));
                List<Pair<String, FaceInfo.FaceLightingInfo>> infoList = new ArrayList<>();
                for (FaceInfo.FaceLightingInfo lightingInfo : infos) {
                    LogUtil.d(TAG, "lightingInfo : " + lightingInfo.name + lightingInfo.faceScore);
                    try {
                        // Frame names such as 12.jpg become the key 12. A name that does not parse
                        // is skipped and never reaches the summary.
                        int name = Integer.parseInt(lightingInfo.name.replaceAll("\\.jpg", ""));
                        infoList.add(new Pair<>("" + name, lightingInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The first and last colour queues keep a single frame, the highest-scoring one.
                // infoList follows the iteration order of the PriorityQueue, so it is searched for
                // the best score.
                if ((j == 0 || j == mTopKQueueList.size() - 1) && infoList.size() > 1) {
                    // 只保留最高分
                    Pair<String, FaceInfo.FaceLightingInfo> topPair = infoList.get(0);
                    // Linear search, since the heap order does not put the best score first.
                    for (int i = 1; i < infoList.size(); i++) {
                        if (infoList.get(i).second.faceScore > topPair.second.faceScore) {
                            topPair = infoList.get(i);
                        }
                    }
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i) != topPair) {
                            deleteJpg(infoList.get(i).second);
                        }
                    }
                    infoList.clear();
                    infoList.add(topPair);
                }
                // Removes only one entry, the one at index 0, which is the head of the heap order,
                // when more than five remain. The removed entry's file is deleted.
                if (infoList.size() > 5) {
                    deleteJpg(infoList.remove(0).second);
                }
                List<Pair<String, FaceInfo.FaceLightingInfo>> sameItems = new ArrayList<>();
                for (Pair<String, FaceInfo.FaceLightingInfo> info : infoList) {
                    // MD5Util turns each file into a digest string; a digest seen in any earlier
                    // queue marks this frame as a duplicate.
                    String md5 = MD5Util.getStreamMD5(mFaceInfoPath + info.second.name);
                    if (savedJpgList.contains(md5)) {
                        sameItems.add(info);
                    } else {
                        savedJpgList.add(md5);
                    }
                }
                if (sameItems.size() > 0) {
                    // Duplicates leave both the summary list and the disk, and they are not added
                    // to mLightingInfo.
                    infoList.removeAll(sameItems);
                    for (int i = 0; i < sameItems.size(); i++) {
                        if (sameItems.get(i) != null && sameItems.get(i).second != null){
                            deleteJpg(sameItems.get(i).second);
                            Log.d("检查图片md5", "重复了，name:" + sameItems.get(i).second.name);
                        }
                    }
                }

                for (Pair<String, FaceInfo.FaceLightingInfo> info : infoList) {
                    try {
                        // Lighting entries keyed by the numeric name, plus the ordered list of
                        // chosen keys, go into the JSON through the shared map.
                        mLightingInfo.put(info.first, info.second);
                        mFaceInfo.optimalFrameList.add(info.first);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Posted after any deletions queued above, so on the same handler the files are
            // removed before zipping.
            asyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    File jsonFile = new File(mFaceInfoJsonPath);
                    FileUtil.writeStringToFile(mFaceInfo.toJson(), jsonFile);
                    LogUtil.d(TAG, "save : " + jsonFile.getAbsolutePath());
                    LogUtil.d(TAG, "save jsonInfo: " + mFaceInfo.toJson());
                    // An old zip is removed so the new archive does not mix with the earlier one.
                    if (FileUtil.isFileExists(mFaceInfoZipPath)) {
                        FileUtil.deleteFile(mFaceInfoZipPath);
                    }
                    try {
                        ZipUtil.zip(mFaceInfoPath, mFaceInfoZipPath);
                        LogUtil.d(TAG, "zip : " + mFaceInfoPath + " , " + mFaceInfoZipPath + " , " + new File(mFaceInfoPath).isDirectory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The result is delivered on the UI thread; checkDataValid runs there, after
                    // the JSON and zip steps.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (faceResultCallback != null) {
                                faceResultCallback.done(checkDataValid(), mFaceInfoZipPath);
                            }
                        }
                    });

                }
            });
        }
    }

    public void setDone() {
        // Only sets the flag. The caller must still call checkDone unless a pending save will
        // reach zero later.
        mDoneCall.set(true);
    }

    private boolean checkDataValid() {
        boolean ret = false;
        File jsonFile = new File(mFaceInfoJsonPath);
        // A missing or empty JSON file or zip means failure. Otherwise success needs at least one
        // action or lighting entry.
        if (!jsonFile.exists() || jsonFile.length() == 0) {
            LogUtil.d(TAG, "save : " + jsonFile.getAbsolutePath() + ",length == 0");
            return false;
        }

        File zipFile = new File(mFaceInfoZipPath);
        if (!zipFile.exists() || zipFile.length() == 0) {
            LogUtil.d(TAG, "save : " + zipFile.getAbsolutePath() + ",length == 0");
            return false;
        }
        ret = !mActionInfo.isEmpty() || !mLightingInfo.isEmpty();
        return ret;
    }

    private int getImageTopK() {
        int topK = 0;
        if (mParams != null) {
            // Taken straight from the params, so -1 or 0 here turns off lighting-frame collection
            // in stage 3.
            topK = mParams.sendImageTopK;
        }
        return topK;
    }

    public int getFaceActionMaxTime() {
        // 30 is returned only when no params have been set.
        int maxTime = 30;
        if (mParams != null) {
            maxTime = mParams.faceActionMaxTime;
        }
        return maxTime;
    }

    public void release() {
        if (mFaceSuiteSdk != null) {
            mFaceSuiteSdk.release();
        }
        // Clears the collected data and resets both counters to 0. The queues, colour durations
        // and done flag are left as they are.
        mTempFaceActionInfo.clear();
        mActionInfo.clear();
        mLightingInfo.clear();
        mLightingInfoFrameIndex = 0;
        mActionInfoFrameIndex = 0;
        savedJpgList.clear();
    }

    private byte[] rotateYUVDegree270AndMirror(byte[] data, int imageWidth, int imageHeight) {
        // Output uses the NV21 layout: a full Y plane followed by interleaved V and U pairs, 1.5
        // bytes per pixel.
        int ySize = imageWidth * imageHeight;
        byte[] yuv = new byte[ySize * 3 / 2];
        int count = 0;
        // Y 平面：按列从右到左、每列从下到上读取
        for (int i = imageWidth - 1; i >= 0; i--) {
            for (int j = imageHeight - 1; j >= 0; j--) {
                // For example, with imageWidth 4 and imageHeight 2, the first output bytes are
                // data[7], data[3], then data[6], data[2]: each column is read from bottom to top,
                // starting from the rightmost column.
                yuv[count++] = data[j * imageWidth + i];
            }
        }
        // VU 交错平面：按 VU 对从右到左、每列从下到上读取
        for (int i = imageWidth - 1; i > 0; i = i - 2) {
            for (int j = imageHeight / 2 - 1; j >= 0; j--) {
                // Each VU pair is copied with its two bytes in their original order, so only the
                // pair positions move, not the V/U order.
                yuv[count++] = data[ySize + j * imageWidth + i - 1];
                yuv[count++] = data[ySize + j * imageWidth + i];
            }
        }
        return yuv;
    }

    private byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        int count = 0;
        // Reversing the Y bytes turns the image by 180 degrees; for example, the last luma byte
        // becomes the first.
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count++] = data[i];
        }
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for (; i >= imageWidth * imageHeight; i -= 2) {
            // Chroma pairs are read from the end, but each pair keeps V before U, so the colours
            // stay correct.
            yuv[count++] = data[i - 1];
            yuv[count++] = data[i];
        }
        return yuv;
    }

    public interface FaceResultCallback {
        /**
         * isSuc comes from checkDataValid; filePath is always the zip path, even when isSuc is
         * false.
         */
        void done(boolean isSuc, String filePath);
    }
}
