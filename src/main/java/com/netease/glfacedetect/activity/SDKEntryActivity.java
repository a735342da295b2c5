/*
 * Entry screen of the face-detection flow. onCreate builds the views, creates a
 * CertificationViewModel and loads the masked name and ID number under a loading dialog. The
 * isChecked consent flag gates the proceed button: once ticked, a server-side procedure check
 * runs, and only on success is FaceDetectActivity started for a result. The close icon, the
 * decline text, the back key and the detection result all end in handleResponse, which cleans
 * video files, notifies the profile callback if one is registered, sets this activity's result and
 * finishes.
 */
package com.netease.glfacedetect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.viewmodel.CertificationViewModel;
import com.netease.glfacedetect.bean.ProcedureCheckResult;
import com.netease.glfacedetect.bean.RealNameResult;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

public class SDKEntryActivity extends BaseActivity {

    /**
     * Prefix joined with "response" to form the log tag written in handleResponse.
     */
    public static final String TAG_SDK_ENTRY = "FACE_DETECT_SDK_";

    private TextView nameTv;
    private TextView idNumTv;
    private TextView toFaceDetectTv;
    private ImageView mCheckIv;

    /**
     * Flat background shown on the proceed button while consent is unticked; it is reapplied each
     * time the box is unticked.
     */
    private int btnUnCheckColor;

    private CertificationViewModel viewModel;
    /**
     * Consent state toggled by the checkbox. It is reset to false in initView, so consent is not
     * carried across a recreated activity.
     */
    private boolean isChecked;

    /**
     * Starts the screen with no extras; the query input comes from
     * GLFaceDetectProfile.getExtString() instead.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SDKEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_real_name);
        // Views must exist and the view model must be built before loadData, because the query
        // callback writes into nameTv and idNumTv.
        initView();
        initViewModel();
        loadData();
    }

    private void initView() {
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nameTv = findViewById(R.id.tv_name);
        idNumTv = findViewById(R.id.tv_id_num);
        TextView agreementTv = findViewById(R.id.tv_agreement);
        SpannableString spannableString = new SpannableString("我同意授权示例按《隐私政策》采集并使用人脸信息用于核实身份");
        // Offsets 8 to 14, end exclusive, cover the bracketed policy title including both
        // brackets; changing the sentence means moving these offsets.
        spannableString.setSpan(new AgreementUrlSpan() {
            @Override
            public void onClick(View widget) {
                openWeb();
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        toFaceDetectTv = findViewById(R.id.tv_identify);
        // Initial look matches isChecked being false.
        btnUnCheckColor = Color.parseColor("#F6ADAD");
        toFaceDetectTv.setBackgroundColor(btnUnCheckColor);
        isChecked = false;
        mCheckIv = findViewById(R.id.iv_check);
        mCheckIv.setImageResource(R.drawable.ic_gl_facedetect_uncheck);
        mCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isChecked = !isChecked;
                mCheckIv.setImageResource(isChecked ? R.drawable.ic_gl_facedetect_checked
                        : R.drawable.ic_gl_facedetect_uncheck);
                if (!isChecked) {
                    toFaceDetectTv.setBackgroundColor(btnUnCheckColor);
                } else {
                    // The ticked state swaps the flat colour for the shared button drawable.
                    toFaceDetectTv.setBackgroundResource(R.drawable.sh_gl_facedetect_common_btn);
                }
            }
        });
        toFaceDetectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticked consent only shows a toast; no request is made.
                if (!isChecked) {
                    ToastUtil.showToast(SDKEntryActivity.this, "请先阅读并同意隐私政策");
                    return;
                }
                toIdentify();
            }
        });
        TextView notIdentifyTv = findViewById(R.id.tv_not_identify);
        notIdentifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViewModel() {
        viewModel = new CertificationViewModel();
    }

    /**
     * The view model queries with the profile's ext string. A failed call or missing payload goes
     * to handleServerError; a payload whose isValid() is false opens FaceDetectResultActivity with
     * fixed arguments instead of filling the fields.
     */
    private void loadData() {
        DialogMaker.showLoadingDialog(this);
        viewModel.queryRealName(GLFaceDetectProfile.getExtString(), new ResultCallback<GLResult<RealNameResult>>() {
            @Override
            public void onResult(GLResult<RealNameResult> result) {
                DialogMaker.dismissProgressDialog();
                if (!result.isSuccess() || result.getSpecific() == null) {
                    handleServerError(result, false, 1);
                } else {
                    if (result.getSpecific().isValid()) {
                        RealNameResult info = result.getSpecific();
                        nameTv.setText(info.nameMask);
                        idNumTv.setText(info.idNumMask);
                    } else {
                        FaceDetectResultActivity.start(SDKEntryActivity.this, 3, 1500,
                                "", false, 1);
                    }
                }
            }
        });
    }

    /**
     * Tries an external viewer first; if startActivity throws, for example when no app handles
     * ACTION_VIEW, the same address opens in WebActivity under its URL extra.
     */
    private void openWeb() {
        try {
            Intent action = new Intent(Intent.ACTION_VIEW);
            action.setData(Uri.parse("https://privacy.facedetect.example/face-privacy-policy.html"));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            Intent action = new Intent(this, WebActivity.class);
            action.putExtra(WebActivity.URL, "https://privacy.facedetect.example/face-privacy-policy.html");
            startActivity(action);
        }
    }

    /**
     * The procedure check must succeed before the camera screen opens. Request code 1 is passed,
     * but onActivityResult does not inspect it.
     */
    private void toIdentify() {
        DialogMaker.showLoadingDialog(this);
        viewModel.procedureCheck(new ResultCallback<GLResult<ProcedureCheckResult>>() {
            @Override
            public void onResult(GLResult<ProcedureCheckResult> result) {
                DialogMaker.dismissProgressDialog();
                if (result.isSuccess()) {
                    Intent intent = new Intent(SDKEntryActivity.this, FaceDetectActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    handleServerError(result, false, 1);
                }
            }
        });
    }

    private void handleResponse(int resultCode) {
        // An empty tip is sent to the callback and the result intent.
        handleResponse(resultCode, "");
    }

    /**
     * Only resultCode 1 counts as a pass; for example 1402 from the back key gives isPass false.
     * The callback hears the code, flag and tip first, then the same values go into the result
     * intent before finish. cleanVideo runs on every outcome.
     */
    private void handleResponse(int resultCode, String tip) {
        FileUtil.cleanVideo();
        boolean isPass = resultCode == 1;
        GLFaceDetectProfile.FaceDetectResultCallBack callBack = GLFaceDetectProfile.getCallBack();
        if (null != callBack) {
            DLog.d(TAG_SDK_ENTRY + "response", "code:" + resultCode + ",pass:" + isPass);
            callBack.onResult(resultCode, isPass, tip);
        }
        Intent intent = new Intent();
        intent.putExtra("gl_face_detect_result_pass", isPass);
        intent.putExtra("gl_face_detect_result_ext", tip);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String ext = data.getStringExtra("gl_face_detect_result_ext");
            if (!TextUtils.isEmpty(ext)) {
                handleResponse(resultCode, ext);
                return;
            }
        }
        handleResponse(resultCode);
    }

    @Override
    public void onBackPressed() {
        handleResponse(1402);
    }

    /**
     * The base onClick does nothing; initView overrides it per instance. updateDrawState paints
     * the link red and drops the underline.
     */
    private static class AgreementUrlSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#E04040"));
            ds.setUnderlineText(false);
        }
    }
}
