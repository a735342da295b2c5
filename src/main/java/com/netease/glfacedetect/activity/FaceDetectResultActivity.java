/*
 * Result screen started by start() through startActivityForResult. The type, code, message and
 * retry flag travel as intent extras and are read back in onCreate. The icon follows the type, the
 * tip text is the message, and the retry button shows only when the type is not 1 and the flag is
 * set. Confirm and back both go through onBackPressed, which returns the stored code with a pass
 * flag and the message; retry returns RESULT_RETRY with no data.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.constant.FaceDetectResult;

/**
 * Shows how a check ended: 1 passed, 2 failed, 3 an error. Closing answers the screen's code;
 * "try again", where offered, answers RESULT_RETRY so the caller starts over.
 */
public class FaceDetectResultActivity extends BaseActivity {

    /**
     * Set without a data Intent, so a caller gets neither the pass flag nor the message with it.
     */
    public static final int RESULT_RETRY = -1000;
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_RETRY = "retry";

    /**
     * Kept from the intent because onBackPressed, not onCreate, builds the result.
     */
    private int code;
    private String msg;

    public static void start(Activity activity, int type, int code, String msg, boolean canRetry, int requestCode) {
        Intent intent = new Intent(activity, FaceDetectResultActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_RETRY, canRetry);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_result);
        Intent intent = getIntent();
        // Missing extras fall back to type 3, which shows the error icon, and to
        // VERIFY_ERROR_OTHER as the code to return.
        int type = intent.getIntExtra(EXTRA_TYPE, 3);
        code = intent.getIntExtra(EXTRA_CODE, FaceDetectResult.VERIFY_ERROR_OTHER);
        msg = intent.getStringExtra(EXTRA_MSG);
        ImageView icon = findViewById(R.id.iv_result_type);
        // Any type other than 1 or 2 gets the error icon, e.g. type 3 as passed by
        // handleServerError.
        icon.setImageResource(type == 1 ? R.drawable.ic_gl_facedetect_result_success
                : type == 2 ? R.drawable.ic_gl_facedetect_result_fail : R.drawable.ic_gl_facedetect_result_error);
        ((TextView) findViewById(R.id.tv_result_tip)).setText(msg);
        View retry = findViewById(R.id.tv_restart);
        // A passed check has nothing to retry.
        retry.setVisibility(type != 1 && intent.getBooleanExtra(EXTRA_RETRY, false) ? View.VISIBLE : View.GONE);
        // The listener is set whether or not the button is visible; a GONE view receives no
        // clicks.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_RETRY);
                finish();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm shares the back path, so both return the same code and data.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The pass flag is worked out here, not passed in: it is true only when code equals
        // VERIFY_SUCCESS, whatever icon the screen showed.
        data.putExtra(FaceDetectResult.GL_FACE_DETECT_RESULT_PASS, code == FaceDetectResult.VERIFY_SUCCESS);
        data.putExtra(FaceDetectResult.GL_FACE_DETECT_RESULT_EXT, msg);
        // The verify code itself becomes the activity result code, so the caller reads it from
        // resultCode, not from the data.
        setResult(code, data);
        finish();
    }
}
