/*
 * Runs a face-capture screen as a five-state machine held in mStatus: face detection, a short
 * wait, a timed sequence of background colours during which video may be recorded, upload or
 * finish, and a timeout that resets everything and returns to detection. Start-up first walks a
 * permission chain (checkCamera, then checkAudio, then initActivity) and only then calls init to
 * build views, handlers, the view model and the camera pipeline. Camera frames arrive through the
 * MediaRecord preview callback, are rendered by IdCardVideoEffectHelper and, when allowed, passed
 * to FaceRecognizeHelper, whose result codes come back to the main thread to drive changeStatus.
 * Timers on mainHandler advance the colour loop, the wait and the timeout, and showRestart clears
 * them all. Results from launched activities come back through onActivityResult, where -1000 means
 * retry and any other code is handed to the caller before finishing.
 */
package com.netease.glfacedetect.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.viewmodel.FaceDetectViewModel;
import com.netease.glfacedetect.bean.FaceDetectInitResult;
import com.netease.glfacedetect.bean.RgbItem;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.CommonDialog;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.thread.GLFaceDetectSdkThread;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.CameraAudioPermissionUtils;
import com.netease.glfacedetect.utils.DetectRefreshHelper;
import com.netease.glfacedetect.utils.DisplayCutoutUtils;
import com.netease.glfacedetect.utils.FaceRecognizeHelper;
import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.utils.IdCardVideoEffectHelper;
import com.netease.glfacedetect.utils.NotifyHelper;
import com.netease.glfacedetect.utils.SDKLogUtils;
import com.netease.glfacedetect.utils.ScreenUtil;
import com.netease.glfacedetect.video.CameraPreviewCallBack;
import com.netease.glfacedetect.video.MediaRecord;
import com.netease.glfacedetect.video.VideoError;
import com.netease.glfacedetect.video.cameraview.CameraException;
import com.netease.glfacedetect.video.cameraview.CameraListener;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.cameraview.PictureResult;
import com.netease.glfacedetect.video.cameraview.VideoRecorder;
import com.netease.glfacedetect.video.cameraview.VideoResult;
import com.netease.glfacedetect.video.utils.DLog;
import com.netease.glfacedetect.video.views.facedetect.CoverageClearView;
import com.netease.glfacedetect.video.views.facedetect.CoverageMaskView;
import com.netease.glfacedetect.video.views.facedetect.ImageProgressView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Most state here is touched from the main thread, from the thread that delivers preview frames,
 * and from the GLFaceDetectSdkThread handler, so the fields read across those threads are volatile
 * or reached through the synchronized getFaceHelper.
 */
public class FaceDetectActivity extends BaseActivity {

    private static final String TAG = "FaceDetectActivity";
    /**
     * Name of the private preferences file that records whether each permission explanation dialog
     * has already been shown.
     */
    public static final String SP_NAME = "gl_face_detect_sdk";
    public static final String SP_HAS_CHECK_CAMERA = "gl_face_detect_sdk_has_check_camera";
    public static final String SP_HAS_CHECK_AUDIO = "gl_face_detect_sdk_has_check_audio";
    /**
     * Request code for the upload screen and the timeout result screen; a -1000 result under this
     * code restarts face detection.
     */
    private static final int LOOP_UPLOAD_REQUEST_CODE = 100;
    /**
     * Request code used when initialisation fails; a -1000 result under this code reruns
     * initViewModel.
     */
    private static final int INIT_FAIL = 101;

    /**
     * Set at the end of init and checked in onRequestPermissionsResult so that init does not run a
     * second time.
     */
    private boolean mInited;
    private FrameLayout flBack;
    private FrameLayout flCoverage;
    private TextView tvHint;

    private View viewBg;
    private CoverageMaskView viewCoverageMask;
    private CameraView camera;
    private ImageProgressView ipvPerson;
    private CoverageClearView viewCoverageClear;
    private ObjectAnimator mBgAnimator;
    private ValueAnimator mProgressAnimator;
    private Handler mainHandler;
    private Handler asyncHandler;
    private View.OnClickListener permissionDialogClickOk;
    private View.OnClickListener permissionDialogClickCancel;
    /**
     * Index into mRgbItems of the colour being shown; scheduleLightLoop resets it to -1 so the
     * first increment in scheduleNextColor selects item 0.
     */
    private int mCurRbgIndex;
    private List<RgbItem> mRgbItems;
    /**
     * Drives the hint text through the callback set in initCodeSubject; onDestroy clears it.
     */
    private DetectRefreshHelper refreshHelper = new DetectRefreshHelper(1000L) {};

    /**
     * 当前界面状态 1、人脸检测环节,每帧出检测结果，如果检测通过转2；
     * 2、等待环节，1秒后转3；
     * 3、光线检测环节，如果检测失败转5;
     * 4、拍摄上传环节，如果取消等待转5；
     * 5、超时环节,所有动画终止后转1
     */
    private volatile int mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are built once and handed to CameraAudioPermissionUtils; OK only marks
        // gotoSetting, so onResume rechecks permissions when the user comes back from settings.
        if (permissionDialogClickOk == null) {
            permissionDialogClickOk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSetting = true;
                }
            };
        }

        if (permissionDialogClickCancel == null) {
            permissionDialogClickCancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 1401 is what the caller receives when the user refuses
                    // permissions; the same value is used by both explanation dialogs.
                    setResult(1401);
                    FaceDetectActivity.this.finish();
                }
            };
        }
        // Views are not created yet; setContentView happens inside init, which runs only after the
        // permission chain succeeds.
        checkCamera();
    }

    public void checkCamera() {
        // The dialog is skipped when the permission is already granted or when the explanation was
        // shown before. Because the flag is written as soon as the dialog opens, the explanation
        // appears at most once, even if the user refused.
        boolean needCheckPermission = !CameraAudioPermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
        SharedPreferences sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        boolean hasCheckCamera = sharedPreferences.getBoolean(SP_HAS_CHECK_CAMERA, false);
        if (needCheckPermission == false || hasCheckCamera) {
            checkAudio();
        } else {
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle("权限使用说明");
            commonDialog.setContent("相机:支持您通过相机功能,与我们产品进行信息交互等");
            commonDialog.setLeftAction("不同意", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonDialog.dismiss();
                    FaceDetectActivity.this.setResult(1401);
                    FaceDetectActivity.this.finish();
                }
            });
            commonDialog.setRightAction("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    checkAudio();
                }
            });
            // The dialog cannot be dismissed by back or by an outside tap, so the flow only
            // continues through one of its two buttons.
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
            SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
            sp.edit().putBoolean(SP_HAS_CHECK_CAMERA, true).apply();
        }
    }

    public void checkAudio() {
        // Same pattern as checkCamera, for the microphone; agreeing, or needing no dialog,
        // continues to initActivity.
        boolean needCheckPermission = !CameraAudioPermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        SharedPreferences sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        boolean hasCheckAudio = sharedPreferences.getBoolean(SP_HAS_CHECK_AUDIO, false);
        if (needCheckPermission == false || hasCheckAudio) {
            initActivity();
        } else {
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle("权限使用说明");
            commonDialog.setContent("麦克风:支持您通过语音功能,与我们产品进行信息交互等");
            commonDialog.setLeftAction("不同意", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonDialog.dismiss();
                    FaceDetectActivity.this.setResult(1401);
                    FaceDetectActivity.this.finish();
                }
            });
            commonDialog.setRightAction("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    initActivity();
                }
            });
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
            SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
            sp.edit().putBoolean(SP_HAS_CHECK_AUDIO, true).apply();
        }
    }

    public void initActivity() {
        // init runs only if the permission utility reports all permissions granted; otherwise the
        // utility takes over and the flow resumes in onRequestPermissionsResult or onResume.
        if (CameraAudioPermissionUtils.checkPermissions(this, false, permissionDialogClickOk, permissionDialogClickCancel)) {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // isDestroyed exists only from API 17, so older devices are treated as not destroyed.
        boolean destroyed = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                ? isDestroyed()
                : false;
        // Ignores late permission results once init has run or the activity is closing, so views
        // are never rebuilt on a dying or already initialised screen.
        if (!mInited && !isFinishing() && !destroyed) {
            CameraAudioPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, true, permissionDialogClickOk, permissionDialogClickCancel);
        }
    }

    /**
     * Set when onPause stops the preview; onResume uses it to restart detection, and onDestroy
     * uses it to avoid stopping the preview twice.
     */
    boolean onPausePreview = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen tears down the effect and face helpers as well as the preview; both
        // are created again lazily on the next frame or the next getFaceHelper call.
        if (mMediaRecord != null) {
            //App回退后台关闭Prview
            try {
                mMediaRecord.stopVideoPreview();
                releaseFuEffect();
                releaseFaceDetect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPausePreview = true;
        }

    }

    /**
     * Set by the OK button of the permission dialog, on the assumption that the user went to
     * system settings; consumed once in onResume.
     */
    private boolean gotoSetting = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaRecord != null) {
            mMediaRecord.resume();
        }
        // After a pause the detection run is started over from FACE_DETECT rather than continuing
        // whatever state was interrupted.
        if (mMediaRecord != null && onPausePreview) {
            onPausePreview = false;
            changeStatus(FACE_DETECT);
        }
        if (gotoSetting) {
            gotoSetting = false;
            if (CameraAudioPermissionUtils.checkPermissions(this, false, permissionDialogClickOk, permissionDialogClickCancel)) {
                init();
            }
        }
        // Clears the cached camera info so faceDetect reads it again for the camera that is
        // currently open.
        cameraInfo = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogMaker.dismissProgressDialog();
        /**
         * 回收动画
         */
        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        /**
         * 回收handle
         */
        if (mainHandler != null) {
            // Passing null removes every pending runnable, including the colour loop, the waiting
            // delay and restartTask, so none of them fires after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        /*
         * 清理提示刷新
         */
        refreshHelper.clear();

        // Teardown order matters: any running recording is stopped, then the preview is stopped
        // unless onPause already did it, and finally the preview is destroyed and MediaRecord
        // released on its GL thread.
        if (mMediaRecord != null) {
            try {
                if (mRecording) {
                    stopRecord();
                }

                //App回退后台关闭Prview
                if (!onPausePreview) {
                    mMediaRecord.stopVideoPreview();
                }
                /**
                 * 销毁相机预览
                 */
                mMediaRecord.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMediaRecord.destroyVideoPreview();
                            /**
                             * 释放资源
                             */
                            mMediaRecord.unInit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True from a successful startRecord until onVideoTaken or onVideoFailure; onDestroy reads it
     * to decide whether to stop recording.
     */
    private boolean mRecording = false;
    private MediaRecord mMediaRecord = null;
    private IdCardVideoEffectHelper mVideoEffectHelper = null;
    private FaceRecognizeHelper mFaceRecognizeHelper = null;
    /**
     * Path of the current recording, set by getVideoPath; later used either to delete the file or
     * to pass it to the upload screen.
     */
    private String mFinalVideoPath;
    /**
     * Stays true from the start of faceDetect until processDetectResult finishes on the UI thread,
     * so at most one detection is in flight and frames arriving meanwhile are rendered but not
     * analysed.
     */
    private volatile boolean isDetectProcessing = false;
    private volatile boolean isLightDetect = false;
    private View vMeasureScreenHeight;
    /**
     * Cutout height measured once after the first layout; zero means no shift is applied to the
     * back button.
     */
    private int mDisplayCoutHeight;
    private float mMeasureScreenWidth = 0f;
    private float mMeasureScreenHeight = 0f;
    private View mRestartViewStub;
    private FaceDetectViewModel viewModel;

    /**
     * Order is required: the layout must exist before initViews looks up views, and the handlers
     * from initData must exist before the view model or camera callbacks post work to them.
     */
    private void init() {
        setContentView(R.layout.activity_gl_facedetect_face);
        initWindow();
        initData();
        initViews();
        parseIntent();
        initViewModel();
        initMediaRecord();
        initCodeSubject();
        mInited = true;
    }

    private void initViewModel() {
        // The loading dialog stays up until the server answers; a successful result with a payload
        // is what first moves the screen into FACE_DETECT.
        DialogMaker.showLoadingDialog(this);
        viewModel = new FaceDetectViewModel();
        viewModel.init(new ResultCallback<GLResult<FaceDetectInitResult>>() {
            @Override
            public void onResult(GLResult<FaceDetectInitResult> result) {
                DialogMaker.dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    if (result.getSpecific() != null) {
                        changeStatus(FACE_DETECT);
                    } else {
                        handleServerError(result, true, INIT_FAIL);
                    }
                } else {
                    // Server code 804 is reported with LOOP_UPLOAD_REQUEST_CODE, so a retry from
                    // that path restarts detection instead of initialising again; every other
                    // failure, including a null result, uses INIT_FAIL.
                    if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                        handleServerError(result, true, LOOP_UPLOAD_REQUEST_CODE);
                    } else {
                        handleServerError(result, true, INIT_FAIL);
                    }
                }
            }
        });
    }

    private void initData() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Background handler used by done() and by FaceRecognizeHelper; showRestart clears its
        // queue as well.
        asyncHandler = new Handler(GLFaceDetectSdkThread.getInstance().getLooper());
    }

    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness takes a value from 0 to 1, so this fixes the window at 70 percent
        // brightness while the screen is open.
        lp.screenBrightness = 0.7f;
        getWindow().setAttributes(lp);
        setCutoutForXiaomi();
    }

    // 小米挖孔屏适配, 反射调用 addExtraFlags
    private void setCutoutForXiaomi() {
        // Only runs on devices whose manufacturer string matches; the flags are set through
        // reflection because the method is not in the public Window API, and any failure is logged
        // and ignored.
        try {
            String manufacturer = Build.MANUFACTURER;
            boolean isXiaoMi = !TextUtils.isEmpty(manufacturer)
                    && manufacturer.equalsIgnoreCase("Xiaomi");

            if (isXiaoMi) {
                Class<Window> windowClass = Window.class;
                Method addExtraFlags = windowClass.getMethod("addExtraFlags", int.class);
                addExtraFlags.invoke(getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
            }
        } catch (Exception e) {
            DLog.d(TAG, "addExtraFlags not found.");
        }
    }

    private void initViews() {
        flBack = findViewById(R.id.fl_back);
        flCoverage = findViewById(R.id.fl_coverage);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);
        tvHint = findViewById(R.id.tv_hint_light);
        viewBg = findViewById(R.id.view_bg);
        viewCoverageMask = findViewById(R.id.view_coverage_mask);
        camera = findViewById(R.id.camera);
        ipvPerson = findViewById(R.id.ipv_person);
        viewCoverageClear = findViewById(R.id.view_coverage_clear);

        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceDetectActivity.this.finish();
            }
        });
        // 测量屏幕高度和刘海高度
        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDisplayCoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(FaceDetectActivity.this, vMeasureScreenHeight);
                // Screen height is taken as the bottom edge of the measuring view, for example a
                // view at y 0 with height 2340 gives 2340.
                mMeasureScreenHeight = vMeasureScreenHeight.getY() + vMeasureScreenHeight.getHeight();
                // The initial cover view is hidden half a second after measurement rather than
                // immediately.
                vMeasureScreenHeight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View vCover = findViewById(R.id.v_init_cover);
                        if (vCover != null) {
                            vCover.setVisibility(View.GONE);
                        }
                    }
                }, 500);
                vMeasureScreenHeight.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fitScreen(flBack);
            }
        });
    }

    /**
     * Pushes a view below the cutout. With a cutout of 80 px and ScreenUtil.dip2px(5) returning
     * 15, the top margin becomes 95; it does nothing for a zero cutout or for views that are not
     * in a RelativeLayout.
     */
    private void fitScreen(View view) {
        if (mDisplayCoutHeight == 0) {
            return;
        }
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = mDisplayCoutHeight + ScreenUtil.dip2px(5);
            view.setLayoutParams(params);
        }
    }

    /**
     * Preview starts before the frame callback and listeners are attached; frames reaching the
     * callback are rendered and, in the detecting states, checked for a face.
     */
    private void initMediaRecord() {
        MediaRecord.MediaRecordPara mediaRecordPara = new MediaRecord.MediaRecordPara();
        mediaRecordPara.setContext(getApplicationContext());
        mMediaRecord = new MediaRecord(mediaRecordPara);

        //预览
        startVideoPreview();

        //预览数据回调
        mMediaRecord.setCameraPreviewCallBack(new CameraPreviewCallBack() {
            @Override
            public int processPreview(int texid, float[] texMatrix, int width, int height) {

                if (mVideoEffectHelper == null) {
                    mVideoEffectHelper = new IdCardVideoEffectHelper(FaceDetectActivity.this.getApplicationContext(), mMediaRecord);
                }
                //渲染
                int result = mVideoEffectHelper.transferCameraInputTexture(texid, height, width, 0, true);

                // Detection runs only in FACE_DETECT or LIGHT_DETECT and only when no earlier
                // frame is still being processed.
                if (!isDetectProcessing && (mStatus == FACE_DETECT || mStatus == LIGHT_DETECT)) {
                    faceDetect(texid, width, height, 0, mStatus == FACE_DETECT || mStatus == LIGHT_DETECT);
                }

                return result;
            }
        });

        //相机事件监听
        mMediaRecord.addCameraViewListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                // A finished recording leads to done() only while the colour sequence or upload is
                // active; if the state has since moved on, for example after a timeout, the file
                // is deleted.
                super.onVideoTaken(result);
                boolean destroyed = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? isDestroyed() : false;
                if (isFinishing() || destroyed) {
                    return;
                }
                mRecording = false;
                if (mStatus == LIGHT_DETECT || mStatus == UPLOADING) {
                    done();
                    SDKLogUtils.logVideoRecordResult("1", "0", "0", "0");
                } else {
                    FileUtil.deleteFile(mFinalVideoPath);
                }
            }

            @Override
            public void onVideoFailure(VideoResult result, Throwable throwable) {
                super.onVideoFailure(result, throwable);
                if (throwable != null) {
                    SDKLogUtils.logVideoRecordResult("0", "3", "" + throwable.getMessage(), "6");
                }
                mRecording = false;
                boolean destroyed = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? isDestroyed() : false;
                if (!isFinishing() && !destroyed && (mStatus == LIGHT_DETECT || mStatus == UPLOADING)) {
                    DialogMaker.dismissProgressDialog();
                    changeStatus(TIME_OUT);
                }
            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                // 1：打开相机失败，2：启动预览失败
                if (exception != null && exception.getReason() == 1) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_camera);
                    FaceDetectActivity.this.finish();
                } else if (exception != null && exception.getReason() == 2) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_start_preview);
                    FaceDetectActivity.this.finish();
                }
                if (exception != null) {
                    VideoError videoError = VideoError.parse(exception.getReason());
                    if (videoError == VideoError.VIDEO_REASON_NOT_EXIST) {
                        SDKLogUtils.logVideoRecordResult("0", "3", videoError.getMsg(), "" + videoError.getCode());
                    } else {
                        SDKLogUtils.logVideoRecordResult("0", "1", videoError.getMsg(), "" + videoError.getCode());
                    }
                }
            }
        });
        // If a face helper already exists it is registered here; otherwise getFaceHelper registers
        // it when it is first created.
        if (mFaceRecognizeHelper != null) {
            mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
        }
    }

    /**
     * Finalises face data after a 500 ms delay on the background thread and shows a non-cancelable
     * wait dialog; the helper's callback later dismisses it.
     */
    private void done() {
        asyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFaceHelper().setDone();
                getFaceHelper().checkDone();
            }
        }, 500);
        DialogMaker.showLoadingDialog(this, "请等待...");
    }

    /**
     * Synchronized because both the preview thread and the main thread call it, so concurrent
     * first calls create one helper. Creation copies the view model's face parameters when
     * present, registers the helper as a frame processor and installs the completion callback.
     */
    private synchronized FaceRecognizeHelper getFaceHelper() {
        if (mFaceRecognizeHelper == null) {
            mFaceRecognizeHelper = new FaceRecognizeHelper(this, mainHandler, asyncHandler);
            if (viewModel != null && viewModel.getFaceParam() != null) {
                mFaceRecognizeHelper.setFaceParams(viewModel.getFaceParam());
            }
            if (mMediaRecord != null) {
                //add FaceRecognizeHelper
                mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
            }
            mFaceRecognizeHelper.setFaceResultCallback(new FaceRecognizeHelper.FaceResultCallback() {
                @Override
                public void done(boolean success, String result) {
                    // A failure counts as a timeout and restarts detection; success cancels the
                    // pending timeout and opens the upload screen with the token, the recorded
                    // video path and the helper's result.
                    DialogMaker.dismissProgressDialog();
                    if (!success) {
                        ToastUtil.showToast(FaceDetectActivity.this, "人脸信息生成失败");
                        changeStatus(TIME_OUT);
                    } else {
                        mainHandler.removeCallbacks(restartTask);
                        LoopUploadActivity.launchForResult(FaceDetectActivity.this, viewModel.getToken(), mFinalVideoPath, result, LOOP_UPLOAD_REQUEST_CODE);
                    }
                }
            });
        }
        return mFaceRecognizeHelper;
    }

    private Camera.CameraInfo cameraInfo = null;

    /**
     * Camera info is read once and cached until onResume clears it; if it cannot be read,
     * mirroring defaults to true.
     */
    private void faceDetect(int texid, int width, int height, int faceOrientation, final boolean isLightDetect) {
        isDetectProcessing = true;
        if (cameraInfo == null && camera.getCameraId() != -1) {
            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camera.getCameraId(), cameraInfo);
            } catch (Exception e) {
                cameraInfo = null;
                e.printStackTrace();
            }
        }
        boolean mirror = true;
        if (cameraInfo != null) {
            // Mirroring is on only for a front camera whose orientation is not 90, for example
            // front at 270 gives true, front at 90 gives false, back camera gives false.
            mirror = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
                    cameraInfo.orientation != 90;
        }
        Log.d("判断尺寸", "传输给sdk" + width + "," + height);
        getFaceHelper().setFaceInfo(height, width);
        // The helper receives the current state and the background colour so it can tell face
        // detection from the colour phase.
        int detectResult = getFaceHelper().faceDetect(texid, width, height, faceOrientation, mirror, getFaceRect(height, width), isLightDetect
                , mStatus, getCurrentRGB());
        processDetectResult(detectResult);
    }

    /**
     * Reads the colour actually painted on the background view, ignoring alpha; for 0xFF3366CC
     * this gives red 51, green 102, blue 204. A background that is not a plain colour is reported
     * as white.
     */
    private RgbItem getCurrentRGB() {
        Drawable background = viewBg.getBackground();
        int color = Color.WHITE;
        if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            color = colorDrawable.getColor();
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return new RgbItem(red, green, blue);
    }

    /**
     * Returns the coverage frame's left, top, right and bottom as fractions of the screen; with
     * left 108 and a screen width of 1080, rect[0] is 0.1.
     */
    private float[] getFaceRect(int width, int height) {
        float[] rect = new float[4];
        float screenWidth = getScreenWidth();
        float screenHeight = getScreenHeight();
        int left = flCoverage.getLeft();
        int top = flCoverage.getTop();
        int right = left + flCoverage.getWidth();
        int bottom = top + flCoverage.getHeight();
        rect[0] = left * 1.0f / screenWidth;
        rect[1] = top * 1.0f / screenHeight;
        rect[2] = right * 1.0f / screenWidth;
        rect[3] = bottom * 1.0f / screenHeight;
        return rect;
    }

    /**
     * Results are applied on the UI thread because they change views and state. In FACE_DETECT a
     * zero code moves to WAITING and any other code updates the hint; in LIGHT_DETECT any non-zero
     * code forces a timeout; other states ignore the code.
     */
    private void processDetectResult(final int code) {
        Log.d("processDetectResult", "" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mStatus == FACE_DETECT) {
                    if (code == 0) {
                        changeStatus(WAITING);
                    } else {
                        handleResult(code);
                    }
                } else if (mStatus == LIGHT_DETECT) {
                    if (code != 0) {
                        changeStatus(TIME_OUT);
                    }
                }
                // Cleared only after the result is applied, so the next frame is not analysed
                // against a state that is still changing.
                isDetectProcessing = false;
            }
        });
    }

    private void initCodeSubject() {
        // Code 3 and every other code map to one of two hint strings, and only while in
        // FACE_DETECT; returning true reports the notification as handled to NotifyHelper.
        refreshHelper.setCallback(new NotifyHelper.NotifyCallback<Integer>() {
            @Override
            public boolean onNotify(final Integer codeInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (tvHint == null) {
                            return;
                        }
                        if (mStatus == FACE_DETECT) {//只有非拍摄阶段再提示
                            if (codeInfo == 3) {
                                tvHint.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_close));
                            } else {
                                tvHint.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
                            }
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Maps detection codes to hint strings while in FACE_DETECT; codes without a case leave the
     * current hint unchanged.
     */
    private void handleResult(int result) {
        String hint = "";
        if (isFinishing()) {
            return;
        }
        if (tvHint == null) {
            return;
        }
        if (mStatus == FACE_DETECT) {//只有非拍摄阶段再提示
            switch (result) {
                case 1:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_1);
                    setHint(hint);
                    break;
                case 2:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_2);
                    setHint(hint);
                    break;
                case 3:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_3);
                    setHint(hint);
                    break;
                case 4:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_4);
                    setHint(hint);
                    break;
                case 5:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_5);
                    setHint(hint);
                    break;
                case 6:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_6);
                    setHint(hint);
                    break;
                case 10:
                case 15:
                    // Codes 10 and 15 share a hint that depends on the helper's current face
                    // action, 0 selecting one string and any other value the alternative.
                    if (getFaceHelper().getCurrentFaceAction() == 0) {
                        hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10);
                    } else {
                        hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10_mouse);
                    }
                    setHint(hint);
                    break;
                case 30:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_30);
                    setHint(hint);
                    break;
                case 60:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_60);
                    setHint(hint);
                    break;
                case 70:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_70);
                    setHint(hint);
                    break;
                case 80:
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_80);
                    setHint(hint);
                    break;
                default:
                    break;
            }
        }
    }

    public void setHint(final String content) {
        tvHint.setText(content);
    }

    /**
     * The release runs on the GL thread that owns the effect's GL resources, so it does not race
     * with a frame being rendered.
     */
    private void releaseFuEffect() {
        if (mMediaRecord != null && mVideoEffectHelper != null) {
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mVideoEffectHelper.release();
                        mVideoEffectHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Any earlier timeout is removed first so only one is pending. The delay is the helper's
     * maximum action time in seconds, or 30 when no helper exists yet, giving 30000 ms.
     */
    public void startRestartTask() {
        mainHandler.removeCallbacks(restartTask);
        int maxActionTime = 30;
        if (mFaceRecognizeHelper != null) {
            maxActionTime = mFaceRecognizeHelper.getFaceActionMaxTime();
        }
        mainHandler.postDelayed(restartTask, maxActionTime * 1000);
    }

    /**
     * Unregisters and releases the helper on the GL thread so no frame processor call is running
     * while it is released; the field is nulled there too, so getFaceHelper will build a new one.
     */
    private void releaseFaceDetect() {
        if (mMediaRecord != null && mFaceRecognizeHelper != null) {
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaRecord.removeFrameProcessor(mFaceRecognizeHelper);
                        mFaceRecognizeHelper.release();
                        mFaceRecognizeHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 切换状态
     *
     * @param status 状态
     */
    private void changeStatus(int status) {
        // The status is written before its side effects so callbacks started here already see the
        // new state. TIME_OUT calls showRestart, which calls changeStatus(FACE_DETECT), so the
        // state after a timeout is FACE_DETECT.
        this.mStatus = status;
        switch (status) {
            case FACE_DETECT:
                initDetect();
                break;
            case WAITING:
                changeToWaiting();
                break;
            case LIGHT_DETECT:
                startLightDetect();
                break;
            case UPLOADING:
                // When a video is being uploaded, done() is triggered later by onVideoTaken, and
                // cancelling the dialog counts as a timeout and closes the screen; without a video
                // there is nothing to wait for, so done() runs at once.
                if (viewModel.uploadVideo()) {
                    DialogMaker.showLoadingDialog(this, "请等待...", true, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            changeStatus(TIME_OUT);
                            finish();
                        }
                    });
                } else {
                    done();
                }
                break;
            case TIME_OUT:
                showRestart();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the colour sequence and a progress bar whose duration equals the sum of the colour
     * times, so both end together; recording starts only when the view model asks for a video.
     */
    private void startLightDetect() {
        tvHint.setText("请保持姿势不变");
        tvHint.setVisibility(View.VISIBLE);
        getFaceHelper().setSilenceAction(true);
        scheduleLightLoop();
        startProgressAnim(getRgbTotalTime(viewModel.getRgbItemList()));
        if (viewModel.uploadVideo()) {
            startLoop();
        }
    }

    /**
     * The delayed switch to LIGHT_DETECT is removed by showRestart or onDestroy if the screen
     * resets or closes within that second.
     */
    private void changeToWaiting() {
        setHint(getString(R.string.gl_facedetect_serviceshortvideo_face_detect_light_soon));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeStatus(LIGHT_DETECT);
            }
        }, 1000);
    }

    /**
     * Resets the UI for a new attempt: white background, circle outline, hidden colour mask and
     * dark hint text; it also arms the timeout, so every new detection round has its own deadline.
     */
    private void initDetect() {
        getFaceHelper().setSilenceAction(false);
        tvHint.setVisibility(View.VISIBLE);
        tvHint.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
        viewBg.setBackgroundColor(Color.WHITE);
        viewCoverageClear.setCircle(true);
        viewCoverageMask.setVisibility(View.GONE);
        setLightMode(true);
        startRestartTask();
    }

    /**
     * Light mode uses the grey text colour for a bright background; any other background gets
     * white text.
     */
    private void setLightMode(boolean lightMode) {
        if (lightMode) {//亮度较高
            int grayTextColor = getResources().getColor(R.color.gl_facedetect_short_video_face_detect_text_color);
            tvHint.setTextColor(grayTextColor);
        } else {
            tvHint.setTextColor(Color.WHITE);
        }
    }

    /**
     * Stops every timer, animation and recording and releases the face helper before restarting
     * detection, so no callback from the previous round can change state afterwards.
     */
    private void  showRestart() {
        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (asyncHandler != null) {
            asyncHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }

        stopRecord();
        releaseFaceDetect();
        changeStatus(FACE_DETECT);
    }

    /**
     * Values of mStatus; the numbers match the state list in the comment on that field.
     */
    private final static int FACE_DETECT = 1, WAITING = 2, LIGHT_DETECT = 3, UPLOADING = 4, TIME_OUT = 5;

    /**
     * A zero measurement falls back to ScreenUtil.screenMin, the shorter screen side for a
     * portrait screen.
     */
    private float getScreenWidth() {
        if (mMeasureScreenWidth == 0f) {
            return ScreenUtil.screenMin;
        }
        return mMeasureScreenWidth;
    }

    /**
     * Falls back to ScreenUtil.screenMax until the layout listener has measured the height.
     */
    private float getScreenHeight() {
        if (mMeasureScreenHeight == 0f) {
            return ScreenUtil.screenMax;
        }
        return mMeasureScreenHeight;
    }


    private void startVideoPreview() {
        mMediaRecord.startVideoPreview(camera, true, null);
    }

    private void startLoop() {
        try {
            // Recording length is the total colour time; when the recorder reports that this
            // duration has elapsed, the listener stops recording, which leads to onVideoTaken.
            mMediaRecord.startRecord(getVideoPath(), 100000, getRgbTotalTime(viewModel.getRgbItemList()),
                    new VideoRecorder.VideoDurationFinishListener() {
                        @Override
                        public void onFinish() {
                            DialogMaker.dismissProgressDialog();
                            stopRecord();
                        }
                    });
            mRecording = true;
            // The start time is recorded only if the helper already exists; a failure to start is
            // printed and leaves mRecording false.
            if (mFaceRecognizeHelper != null) {
                //记录录像开始时间
                mFaceRecognizeHelper.setRecordStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new path for each recording and stores it, so the delete and upload paths both
     * refer to the same file.
     */
    private String getVideoPath() {
        mFinalVideoPath = FileUtil.getVideoPath();
        return mFinalVideoPath;
    }


    /**
     * Exceptions are swallowed because showRestart calls this even when nothing is being recorded.
     */
    private void stopRecord() {
        try {
            mMediaRecord.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1000 means retry: after the upload or timeout screen detection starts over, and after
        // an init failure the view model is initialised again. Any other code is passed to the
        // caller and the screen closes.
        if (resultCode == -1000) {
            if (requestCode == LOOP_UPLOAD_REQUEST_CODE) {
                changeStatus(FACE_DETECT);
            } else if (requestCode == INIT_FAIL) {
                initViewModel();
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Fires when a detection round runs past its deadline: opens the result screen under
     * LOOP_UPLOAD_REQUEST_CODE, so a retry there restarts detection, and resets this screen.
     */
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            FaceDetectResultActivity.start(FaceDetectActivity.this, 3, 1403, "已超时，请重试", true, LOOP_UPLOAD_REQUEST_CODE);
            changeStatus(TIME_OUT);
            mainHandler.removeCallbacks(restartTask);
        }
    };

    /**
     * Sums display time and transition time of every non-null item; items (1000, 300) and (800, 0)
     * give 2100 ms. A null list gives 0.
     */
    public long getRgbTotalTime(List<RgbItem> items) {
        long totalTime = 0L;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                RgbItem rgbItem = items.get(i);
                if (rgbItem == null) {
                    continue;
                }
                totalTime = totalTime + rgbItem.time + rgbItem.step_time;
            }
        }
        return totalTime;
    }

    /**
     * Makes the mask visible but transparent and the progress at zero before the first colour, so
     * nothing stale is shown when the sequence starts.
     */
    private void scheduleLightLoop() {
        /**
         * 初始化遮盖
         */
        viewCoverageMask.setColor(Color.TRANSPARENT);
        viewCoverageMask.setVisibility(View.VISIBLE);
        ipvPerson.setPercent(0);
        ipvPerson.setVisibility(View.VISIBLE);
        mCurRbgIndex = -1;
        mRgbItems = viewModel.getRgbItemList();
        /**
         * 动画开始
         */
        scheduleNextColor();
    }

    private void startProgressAnim(long total) {
        mProgressAnimator = ValueAnimator.ofFloat(0, 1f);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                ipvPerson.setPercent(percent);
            }
        });
        mProgressAnimator.setDuration(total);
        mProgressAnimator.start();
    }

    /**
     * Each call advances one item. The status check stops the chain as soon as a timeout or
     * restart leaves LIGHT_DETECT.
     */
    private void scheduleNextColor() {
        if (mStatus != LIGHT_DETECT) {
            return;
        }
        mCurRbgIndex++;
        if (mCurRbgIndex >= 0 && mCurRbgIndex < mRgbItems.size()) {
            // The first item has no predecessor to fade from, so it is shown at once for its
            // display time.
            if (mCurRbgIndex == 0) {
                RgbItem current = mRgbItems.get(mCurRbgIndex);
                startColorAnim(current);
            } else {
                RgbItem pre = mRgbItems.get(mCurRbgIndex - 1);
                final RgbItem current = mRgbItems.get(mCurRbgIndex);
                // With a previous item whose step_time is above zero, the background fades from
                // the previous colour to the current one over that step_time, and only then is the
                // current colour held for its time. For items (1000, 300) then (800, 0), this
                // shows the first for 1000 ms, fades for 300 ms, and holds the second for 800 ms.
                if (pre != null && pre.step_time > 0 && current != null) {
                    Log.d("人脸识别_动画", "分支1");
                    mBgAnimator = ObjectAnimator.ofInt(viewBg, "backgroundColor",
                            pre.getColor(), current.getColor());
                    mBgAnimator.setEvaluator(new ArgbEvaluator());
                    mBgAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            Log.d("人脸识别_动画", "过度动画结束，开始持续动画,item=" + current.getColor() + "," + current.time);
                            Log.d("人脸识别_动画", "设置颜色" + getCurrentRGB().getColor());
                            if (mFaceRecognizeHelper != null) {
                                mFaceRecognizeHelper.onNewColor();
                            }
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("人脸识别_动画", "持续动画结束，开始过渡动画,item=" + current.getColor() + "," + current.step_time);
                                    if (mFaceRecognizeHelper != null) {
                                        mFaceRecognizeHelper.onNewColorEnd();
                                    }
                                    scheduleNextColor();
                                }
                            }, current.time);
                        }
                    });
                    mBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The mask follows every intermediate colour of the fade, and the text
                            // switches to light mode only while the background is exactly white.
                            viewCoverageMask.setColorWithTransparency((int) animation.getAnimatedValue());
                            Drawable background = viewBg.getBackground();
                            if (background instanceof ColorDrawable) {
                                ColorDrawable colorDrawable = (ColorDrawable) background;
                                if (colorDrawable.getColor() == Color.WHITE) {
                                    setLightMode(true);
                                } else {
                                    setLightMode(false);
                                }
                            }
                        }
                    });
                    mBgAnimator.setDuration(pre.step_time);
                    Log.d("人脸识别_动画", "过度动画开始，" +
                            ",item=" + pre.getColor() + "," + pre.step_time);
                    mBgAnimator.start();
                } else if (current != null) {
                    Log.d("人脸识别_动画", "分支2");
                    startColorAnim(mRgbItems.get(mCurRbgIndex));
                } else {
                    // A null current item is skipped by moving straight to the next index.
                    Log.d("人脸识别_动画", "分支3");
                    scheduleNextColor();
                }
            }
        } else {
            // Past the last item the sequence is complete: text goes back to light mode and the
            // screen moves to UPLOADING.
            setLightMode(true);
            changeStatus(UPLOADING);
        }
    }

    /**
     * Paints the colour immediately, notifies the face helper that a new colour is showing, holds
     * it for the item's time, then notifies the end and schedules the next item; a null item is
     * skipped.
     */
    private void startColorAnim(final RgbItem current) {
        if (current != null) {
            Log.d("人脸识别_动画", "无过渡动画，开始持续动画，" + ",item=" + current.getColor() +
                    "," + current.time);
            int colorVal = current.getColor();
            Log.d("人脸识别_动画", "设置颜色" + colorVal);
            viewBg.setBackgroundColor(colorVal);
            if (mFaceRecognizeHelper != null) {
                mFaceRecognizeHelper.onNewColor();
            }
            viewCoverageMask.setColorWithTransparency(colorVal);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFaceRecognizeHelper != null) {
                        mFaceRecognizeHelper.onNewColorEnd();
                    }
                    scheduleNextColor();
                }
            }, current.time);
        } else {
            scheduleNextColor();
        }
    }

    private void parseIntent() {}
}
