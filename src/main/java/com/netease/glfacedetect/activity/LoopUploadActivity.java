/*
 * Shows a blurred frame of a recorded video, uploads that video and a zip of extracted frames at
 * the same time through FileUploadManager, then asks the backend through LoopUploadViewModel to
 * check the zip and match the person. The result goes to FaceDetectResultActivity or to an error
 * dialog. The two upload listeners share videoResult, zipResult, uploadState and pause. Each task
 * finishes the flow only when the other wrapper already reports success, and a failure in one
 * cancels the other. While the give-up dialog is open, pause holds back their effects, and
 * goOnUpload replays the recorded state.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.viewmodel.LoopUploadViewModel;
import com.netease.glfacedetect.bean.ServerVerifyResult;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.CommonDialog;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.upload.FileUploadManager;
import com.netease.glfacedetect.upload.GLSecurityNosTokenProvider;
import com.netease.glfacedetect.upload.UploadExtendListener;
import com.netease.glfacedetect.upload.UploadInfo;
import com.netease.glfacedetect.upload.UploadTaskResultWrapper;
import com.netease.glfacedetect.utils.BlurUtils;
import com.netease.glfacedetect.utils.DisplayCutoutUtils;
import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.utils.ScreenUtil;

import java.io.File;

/**
 * 循环上传页面
 */
public class LoopUploadActivity extends BaseActivity {

    public static final String TAG = "LoopUpload";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    public static final String EXTRA_ZIP_PATH = "zipPath";

    /**
     * Result code set when the user backs out or acknowledges an error dialog; it differs from
     * RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell it apart.
     */
    public static final int RESULT_RECOGNITION = -1000;

    /**
     * The values below are written into uploadState by the listeners and read by goOnUpload; the
     * initial value 0 matches none of them and is handled like UPLOADING.
     */
    private static final int UPLOADING = 1;
    private static final int UPLOAD_SUC = 2;
    private static final int UPLOAD_FAIL = 3;
    private static final int UPLOAD_CANCEL = 4;

    private ImageView imageView;

    private String videoPath;
    private String zipPath;

    private CommonDialog commonDialog;
    private LoopUploadViewModel viewModel;

    // 屏幕高度，用于刘海屏适配
    private float mMeasureScreenWidth = 0;
    private float mMeasureScreenHeight = 0;
    /**
     * Cutout height measured once after the first layout; fitScreen does nothing while it is 0.
     */
    private int mDisplayCoutHeight;
    private View vMeasureScreenHeight;
    private ImageView mLoadingIv;

    //视频上传任务
    private UploadTaskResultWrapper videoResult = new UploadTaskResultWrapper();
    //抽帧数据包上传任务
    private UploadTaskResultWrapper zipResult = new UploadTaskResultWrapper();
    /**
     * Shared by both tasks, so it holds whichever callback wrote last rather than a per-task
     * state.
     */
    private int uploadState;
    /**
     * True while the give-up dialog is showing; callbacks still record state but skip progress,
     * finishing and failure dialogs until goOnUpload clears it.
     */
    private boolean pause;

    /**
     * The caller receives this activity's result through onActivityResult with the given request
     * code.
     */
    public static void launchForResult(Activity activity, String token, String videoPath, String zipPath, int request) {
        Intent intent = new Intent(activity, LoopUploadActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_ZIP_PATH, zipPath);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views, paths and the view model must exist before showPreView and
        // startUpload read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_loop_upload);
        initView();
        parseIntent();
        initViewModel();
        showPreView();
        startUpload();
    }

    private void initViewModel() {
        viewModel = new LoopUploadViewModel();
    }

    private void parseIntent() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        zipPath = getIntent().getStringExtra(EXTRA_ZIP_PATH);
    }

    /*
     * 显示加载动画
     */
    private void showLoadingAnimation() {
        // The view is made visible before the animation starts so the rotation is seen.
        mLoadingIv.setVisibility(View.VISIBLE);
        // load the animation
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.gl_facedetect_rotate_upload_process);
        // start the animation
        mLoadingIv.startAnimation(anim);
    }

    /*
     * 隐藏加载动画
     */
    private void hideLoadingAnimation() {
        mLoadingIv.setVisibility(View.GONE);
        // The animation is cleared only if one is attached; the view is hidden either way.
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
    }

    private void initView() {
        imageView = findViewById(R.id.iv_preview);
        mLoadingIv = findViewById(R.id.iv_loading);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出LoopUploadActivity
                setResult(RESULT_RECOGNITION);
                finish();
            }
        });

        findViewById(R.id.tv_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });

        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after layout, when the measuring view has a real position and
                        // height; the listener removes itself, so this happens once.
                        mDisplayCoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(
                                LoopUploadActivity.this, vMeasureScreenHeight);
                        // The bottom edge of the measuring view, e.g. Y 0 plus height 2340 gives
                        // 2340.
                        mMeasureScreenHeight = vMeasureScreenHeight.getY()
                                + vMeasureScreenHeight.getHeight();
                        vMeasureScreenHeight.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        View flBack = findViewById(R.id.fl_back);
                        // Moves the back button below the cutout.
                        fitScreen(flBack);
                    }
                });
    }

    private void fitScreen(View titleRl) {
        // No cutout or no view means the default layout is kept.
        if (mDisplayCoutHeight == 0 || titleRl == null) {
            return;
        }

        RelativeLayout.LayoutParams paramsTop = null;
        // Only a RelativeLayout parent's params are changed; any other type leaves the view as it
        // is.
        if (titleRl.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            paramsTop = (RelativeLayout.LayoutParams) titleRl.getLayoutParams();
        } else {
            return;
        }

        // For example, a cutout of 80 px with 5dp converting to 15 px gives a top margin of 95 px.
        paramsTop.topMargin = mDisplayCoutHeight + ScreenUtil.dip2px(5);

        titleRl.setLayoutParams(paramsTop);
    }

    private void showGiveUpDialog() {
        // A new dialog replaces the field each time, so the listeners below act on the dialog
        // created here.
        commonDialog = new CommonDialog(LoopUploadActivity.this);
        commonDialog.setContent(getResources().getString(
                R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_));
        commonDialog.setLeftAction(getResources().getString(
                R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing restarts the spinner and calls goOnUpload, which handles any result
                // that arrived while paused.
                showLoadingAnimation();
                commonDialog.dismiss();
                goOnUpload();
            }
        });

        commonDialog.setRightAction(getResources().getString(
                R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result; onDestroy then cancels both uploads.
                hideLoadingAnimation();
                finish();
                commonDialog.dismiss();
            }
        });
        // Closing the dialog without a button continues the upload, as the left button does.
        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                goOnUpload();
            }
        });
        // Paused before the dialog is shown, so a callback firing meanwhile cannot open a second
        // dialog over this one.
        pauseUpload();
        commonDialog.show();
    }

    /**
     * 显示错误提示框
     */
    private void showErrorTipsDialog(String title, String content) {
        // The upload has ended or the check failed, so the spinner stops before the dialog
        // appears.
        hideLoadingAnimation();
        commonDialog = new CommonDialog(LoopUploadActivity.this);
        commonDialog.setTitle(title);
        commonDialog.setContent(content);
        // The dialog cannot be dismissed by back or outside touch; its only button sets
        // RESULT_RECOGNITION and finishes.
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setRightAction(getResources().getString(
                R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                setResult(RESULT_RECOGNITION);
                finish();
            }
        });
        commonDialog.show();
    }

    private void pauseUpload() {
        pause = true;
    }

    /**
     * Replays what happened while paused, using the last value written into uploadState.
     */
    private void goOnUpload() {
        pause = false;
        switch (uploadState) {
            case UPLOAD_SUC:
                // Both uploads succeeded during the pause, so the backend check starts now.
                uploadFinish();
                break;
            case UPLOAD_FAIL:
            case UPLOAD_CANCEL:
                // Failure and cancel get the same generic dialog here; the special 804 route in
                // uploadFail is not taken on this path.
                showErrorTipsDialog(getResources().getString(
                        R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure),
                        getResources().getString(
                                R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
                break;
            // Still uploading: nothing to do, and the running callbacks resume normal handling
            // because pause is now false.
            case UPLOADING:
            default:
                break;
        }
    }

    private void showPreView() {
        // Reads a frame from the local video only to show a blurred preview behind the upload UI.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // A missing path gives a toast rather than an error; startUpload checks the paths
            // again and stops there.
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtil.showToast(this, getResources().getString(
                        R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
            } else {
                File file = new File(videoPath);
                if (file.exists()) {
                    media.setDataSource(file.getAbsolutePath());
                    // The no-argument call lets the retriever choose a frame near the start of the
                    // video.
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        // Blur radius 30; if blurring throws, the unblurred frame is still shown.
                        bitmap = BlurUtils.fastBlur(bitmap, 30, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    ToastUtil.showToast(this, getResources().getString(
                            R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getResources().getString(
                    R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success and the error
                // path.
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes any child activity's result, such as from FaceDetectResultActivity, back to this
        // activity's caller unchanged.
        setResult(resultCode, data);
        finish();
    }

    private void startUpload() {
        showLoadingAnimation();

        // Both files must exist and be non-empty; otherwise a toast is shown and no task starts,
        // while the spinner keeps running.
        if (!checkFilePath(videoPath) || !checkFilePath(zipPath)) {
            ToastUtil.showToast(this, getResources().getString(
                    R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
            return;
        }

        // The token provider is set on the shared manager before either uploadFileSecurity call.
        FileUploadManager.getInstance().initSecurityProvider(new GLSecurityNosTokenProvider());
        int videoUploadId = FileUploadManager.getInstance().uploadFileSecurity(new UploadInfo(videoPath, "video/mp4"),
                new UploadExtendListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Once the zip has failed, progress from this task is ignored so it cannot
                        // set uploadState back to UPLOADING.
                        if (zipResult.isFail()) {
                            return;
                        }
                        uploadState = UPLOADING;
                        if (pause) {
                            return;
                        }
                        // Percent from bytes, e.g. 512 of 2048 gives 0.25 × 100 = 25.
                        videoResult.setPercent((int) (current * 1.0 / total * 100));
                        updateUpdateProgress();
                    }

                    @Override
                    public void onSuccess(String url) {
                        // Marks this task done with state 1; only the task that finishes second
                        // finds the other wrapper successful and continues.
                        videoResult.setState(1);
                        videoResult.setUrl(url);
                        if (zipResult.isSuccess()) {
                            uploadState = UPLOAD_SUC;
                            // When paused, UPLOAD_SUC is left for goOnUpload to handle.
                            if (pause) {
                                return;
                            }
                            uploadFinish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // State 2 makes the zip listener's progress callbacks stop touching
                        // uploadState.
                        videoResult.setState(2);
                        uploadState = UPLOAD_FAIL;
                        if (!pause) {
                            uploadFail(code, errorMsg);
                        }
                        // Stops the other upload, since the check needs both files; if that fires
                        // its onCanceled, uploadState becomes UPLOAD_CANCEL, which goOnUpload
                        // handles like UPLOAD_FAIL.
                        FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                    }

                    @Override
                    public void onCanceled() {
                        // No dialog is shown here; a cancel surfaces only through goOnUpload.
                        uploadState = UPLOAD_CANCEL;
                        FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                    }

                    @Override
                    public void onGetNosInfo(String objectName, String bucketName, String token) {
                        // The object name and bucket are what check and match later send to the
                        // backend; the token is not kept.
                        videoResult.setObjectName(objectName);
                        videoResult.setBucket(bucketName);
                    }
                });
        // The listeners read the field, not a captured object, so after this assignment they write
        // into the wrapper holding this path and task id.
        videoResult = new UploadTaskResultWrapper();
        videoResult.setPath(videoPath);
        videoResult.setTaskId(videoUploadId);

        // Second upload, started right after the first; the two run in parallel.
        int zipUploadId = FileUploadManager.getInstance().uploadFileSecurity(new UploadInfo(zipPath, "application/zip"),
                new UploadExtendListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Mirror of the video listener: progress is ignored once the video has
                        // failed.
                        if (videoResult.isFail()) {
                            return;
                        }
                        uploadState = UPLOADING;
                        if (pause) {
                            return;
                        }
                        zipResult.setPercent((int) (current * 1.0 / total * 100));
                        updateUpdateProgress();
                    }

                    @Override
                    public void onSuccess(String url) {
                        zipResult.setState(1);
                        zipResult.setUrl(url);
                        // Finishes only if the video has already succeeded; otherwise the video's
                        // onSuccess does it.
                        if (videoResult.isSuccess()) {
                            uploadState = UPLOAD_SUC;
                            if (pause) {
                                return;
                            }
                            uploadFinish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        zipResult.setState(2);
                        uploadState = UPLOAD_FAIL;
                        if (!pause) {
                            uploadFail(code, errorMsg);
                        }
                        // Cancels the video upload so the two tasks end together.
                        FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                    }

                    @Override
                    public void onCanceled() {
                        uploadState = UPLOAD_CANCEL;
                        // Mirrors the video listener: records the cancel and stops the video task
                        // as well.
                        FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                    }

                    @Override
                    public void onGetNosInfo(String objectName, String bucketName, String token) {
                        // The zip object name is sent by check and match as the frame package.
                        zipResult.setObjectName(objectName);
                        zipResult.setBucket(bucketName);
                    }
                });
        zipResult = new UploadTaskResultWrapper();
        zipResult.setPath(zipPath);
        zipResult.setTaskId(zipUploadId);
    }

    private void uploadFail(int code, String errorMsg) {
        // Code 804 opens the result screen with this code and message instead of the retry dialog;
        // every other code gets the generic failure dialog.
        if (code == 804) {
            FaceDetectResultActivity.start(LoopUploadActivity.this,
                    3, code,
                    errorMsg, true, 1);
        } else {
            showErrorTipsDialog(getResources().getString(
                    R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure),
                    getResources().getString(
                            R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
        }
    }

    private void updateUpdateProgress() {

    }

    private void uploadFinish() {
        // Local files are deleted before the check runs, so a failed check cannot upload them
        // again.
        FileUtil.deleteFile(videoPath);
        FileUtil.deleteFile(zipPath);

        // The video's bucket is used for both object names.
        check(videoResult.getBucket(), videoResult.getObjectName(), zipResult.getObjectName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog left by check or match so it does not outlive the activity.
        DialogMaker.dismissProgressDialog();
        // Both tasks are cancelled so their callbacks cannot reach a destroyed activity.
        FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
        FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
    }

    /**
     * 检测文件是否存在
     */
    public boolean checkFilePath(String filePath) {
        try {
            // A null path makes the File constructor throw NullPointerException, which is caught
            // and returns false; an empty path or a zero-length file also gives false.
            File file = new File(filePath);
            return !TextUtils.isEmpty(filePath) && file.exists() && file.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 调用后端接口，进行抽帧数据包检测
     */
    private void check(String bucket, String videoObjectName, String zipObjectName) {
        //显示loading
        DialogMaker.showLoadingDialog(this,
                getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
        viewModel.check(bucket, videoObjectName, zipObjectName, new ResultCallback<GLResult<Boolean>>() {
            @Override
            public void onResult(GLResult<Boolean> result) {
                // The loading dialog is closed before any branch, so each outcome starts with no
                // spinner.
                DialogMaker.dismissProgressDialog();

                // Code 804 inside the result goes to handleServerError; any other outcome,
                // including a null result, goes to recognizeResult.
                if (result != null
                        && result.getResult() != null
                        && result.getResult().getCode() == 804) {
                    //服务器错误
                    handleServerError(result, true, 1);
                } else {
                    // Only an explicit Boolean true passes; null at any level is treated as a
                    // failed check.
                    recognizeResult(result != null
                            && result.getSpecific() != null
                            && result.getSpecific());
                }
            }
        });
    }

    /**
     * 处理抽帧数据包检测结果
     *
     * @param result 是否检测成功
     */
    private void recognizeResult(boolean result) {
        // A passed frame check leads to the second backend step; a failed one ends with the retry
        // dialog.
        if (result) {
            checkManMatchId();
        } else {
            showErrorTipsDialog(getResources().getString(
                    R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure), getResources().getString(
                    R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required));
        }
    }


    /*
     * 人证核对
     */
    private void checkManMatchId() {
        //显示loading
        DialogMaker.showLoadingDialog(this,
                getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
        // Runs only after check succeeded and uses the same object names recorded by the upload
        // listeners.
        viewModel.match(videoResult.getObjectName(), zipResult.getObjectName(), new ResultCallback<GLResult<ServerVerifyResult>>() {
            @Override
            public void onResult(GLResult<ServerVerifyResult> result) {
                DialogMaker.dismissProgressDialog();
                // A missing or unsuccessful response, or one without specific data, goes to
                // handleServerError.
                if (result != null
                        && result.isSuccess()
                        && result.getSpecific() != null) {
                    // Both outcomes open the result screen with the server's message; only the
                    // codes passed to start differ.
                    if (result.getSpecific().valid) {
                        // 交互认证成功
                        FaceDetectResultActivity.start(LoopUploadActivity.this,
                                1, 1,
                                result.getSpecific().msg, true, 1);
                    } else {
                        FaceDetectResultActivity.start(LoopUploadActivity.this,
                                2, 1100,
                                result.getSpecific().msg, true, 1);
                    }
                } else {
                    handleServerError(result, true, 1);
                }
            }
        });
    }
}
