/*
 * Shows an existing real-name record and runs the face-verification loop that may follow it. The
 * positive button calls verifyFace with no token. The submitVerify result goes one of three ways:
 * it fails to onError, succeeds into submitRealName, or asks for face detection through
 * onListResult. That last path opens a dialog, runs startFaceDetect and feeds the returned token
 * back into verifyFace. submitRealName then either offers an overseas-verification choice or skips
 * straight on. All page state sits in RealNameUpdateData, which setData can swap out before
 * re-rendering.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.task.ListQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.WidgetUtils;

import java.util.List;

public class RealNameUpdatePage extends BaseLoginView<RealNameUpdatePage.RealNameUpdateData, RealNameUpdatePage.RealNameUpdateActions> {


    public RealNameUpdatePage(Activity activity, RealNameUpdateData initData, RealNameUpdateActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_update), initData, callbacks);
    }

    /**
     * Picks the exit path after a successful verify; both paths pass true for the updated page and
     * the bound flag from the response. Only when needsOverseasVerify holds is the user offered a
     * choice between submitting now and skipping; otherwise onSkip is called at once without a
     * dialog.
     */
    private void submitRealName(final BindStatusResponse response) {
        if (needsOverseasVerify()) {
            new Alerters(activity).createDialog(
                    PluginHelper.getString(activity, R.string.netease_mpay__realname_update_oversea_verify_msg),
                    PluginHelper.getString(activity, R.string.netease_mpay__realname_submit_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callbacks.onSubmitNow(true, response.bound);
                        }
                    },
                    PluginHelper.getString(activity, R.string.netease_mpay__skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callbacks.onSkip(true, response.bound);
                        }
                    }, false);
        } else {
            callbacks.onSkip(true, response.bound);
        }
    }

    /**
     * Sends the stored name, ID number, region and extra value with a face token to submitVerify.
     * The first call passes null and later calls pass the token from face detection, so this
     * method is re-entered once per accepted detection attempt.
     */
    private void verifyFace(final String faceToken) {
        callbacks.submitVerify(initData.userName,
                initData.idNumber,
                initData.region,
                initData.extra,
                faceToken,
                new ListQueryTask.ListCallback() {

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                        callbacks.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(BindStatusResponse result) {
                        submitRealName(result);
                    }

                    @Override
                    public void onListResult(String message, List<Integer> faceTypes) {
                        // The server asked for a face check but the device cannot run detection,
                        // so only a message is shown and the flow stops here without a dialog.
                        if (!SdkSupportUtils.isFaceDetectAvailable()) {
                            callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_not_support));
                            return;
                        }
                        showFaceDialog(message, faceTypes);
                    }
                });
    }

    private void showFaceDialog(String message, final List<Integer> faceTypes) {
        // A null or empty server message falls back to the default face-check text.
        if (TextUtils.isEmpty(message)) {
            message = PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_msg);
        }
        new Alerters(activity).createDialog(
                PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_title),
                message,
                PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the confirm button starts detection; the cancel button's handler is
                        // empty, so cancelling triggers no callback.
                        startGlFaceDetect(faceTypes);
                    }
                },
                PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                },
                false,
                null,
                R.layout.netease_mpay__login_alert_dialog_with_title);
    }

    private void startGlFaceDetect(final List<Integer> faceTypes) {
        // Detection gets the same name, region and ID number that the verify request sends; the
        // constructor takes region before ID number.
        GLFaceDetectData data = new GLFaceDetectData(initData.userName, initData.region, initData.idNumber);
       callbacks.startFaceDetect(data, new FaceVerifyCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                // A detection error is not retried here; the user only sees the generic face error
                // message.
                callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
            }

            @Override
            public void onPass(String token) {
                // A passed check resubmits with its token, which goes back through submitVerify
                // and its three outcomes.
                verifyFace(token);
            }

            @Override
            public void onFail(String token, int failType, String failMsg) {
                // Some failure types are still accepted and submitted with their token
                if (faceTypes.contains(failType)) {
                    verifyFace(token);
                } else {
                    callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
                }
            }
        });
    }

    /**
     * True only when the data allows overseas verification and the region is not the China calling
     * code. For example, overseasVerify true with a non-China region gives true, while a China
     * region gives false whatever the flag.
     */
    private boolean needsOverseasVerify() {
        return initData.overseasVerify && !WidgetUtils.isChinaCallingCode(initData.region);
    }

    @Override
    void render() {
        TextView message = rootView.findViewById(R.id.netease_mpay__realname_msg);
        String msg = initData.message;
        // A null or empty message in the data falls back to the default update text before it is
        // set through AASProxy.
        if (TextUtils.isEmpty(msg)) {
            msg = PluginHelper.getString(activity, R.string.netease_mpay__realname_update_msg);
        }
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, message, msg);

        TextView aboutTextView = rootView.findViewById(R.id.netease_mpay__realname_update_about);
        // The about region shows when skipping is allowed or the region is outside China; only
        // then does the about text get its click listener.
        if (initData.allowSkip || !WidgetUtils.isChinaCallingCode(initData.region)) {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.VISIBLE);
            aboutTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callbacks.onAboutClick();
                }
            });
        } else {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.GONE);
        }

        TextView nameTextView = rootView.findViewById(R.id.netease_mpay__realname_update_name);
        if (nameTextView != null) {
            nameTextView.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__realname_update_name, initData.userName));
        }

        TextView idTextView = rootView.findViewById(R.id.netease_mpay__realname_update_id);
        if (idTextView != null) {
            // Supported calling codes format the value with the ID-card label, and any other
            // region with the passport label.
            idTextView.setText(WidgetUtils.isSupportedCallingCode(initData.region)
                    ? PluginHelper.getFormattedString(activity, R.string.netease_mpay__realname_update_id, initData.idNumber)
                    : PluginHelper.getFormattedString(activity, R.string.netease_mpay__realname_update_passport, initData.idNumber));
        }

        TextView typeTextView = rootView.findViewById(R.id.netease_mpay__realname_update_type);
        if (typeTextView != null) {
            typeTextView.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__realname_update_type, initData.userType));
        }

        TextView noMainlandTipTextView = rootView.findViewById(R.id.netease_mpay__realname_update_no_mainland_tip);
        if (noMainlandTipTextView != null) {
            // Uses the same rule as submitRealName, so the tip is visible exactly when the
            // overseas dialog would be offered.
            noMainlandTipTextView.setVisibility(
                    needsOverseasVerify() ? View.VISIBLE : View.GONE
            );
        }

        rootView.findViewById(R.id.netease_mpay__realname_negative).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.onBack();
            }
        });

        rootView.findViewById(R.id.netease_mpay__realname_positive).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Starts the verify flow with no face token; the submitVerify result decides
                // whether a face check follows.
                verifyFace(null);
            }
        });
    }

    /**
     * Replaces the whole data object and renders again; each click listener set in render replaces
     * the earlier one, since a view holds one click listener.
     */
    public void setData(RealNameUpdateData data) {
        this.initData = data;
        render();
    }

    /**
     * Read directly by the page through its private fields; extra is not taken by the constructor
     * and stays null unless setExtra is called.
     */
    public static class RealNameUpdateData {

        private String userName;
        private String userType;
        private String region;
        private String idNumber;
        private boolean allowSkip;
        private String message;
        private boolean overseasVerify;
        private String extra;

        public RealNameUpdateData(String userName, String userType, String region, String idNumber,
                                  boolean allowSkip, String message, boolean overseasVerify) {
            this.userName = userName;
            this.userType = userType;
            this.idNumber = idNumber;
            this.region = region;
            this.allowSkip = allowSkip;
            this.message = message;
            this.overseasVerify = overseasVerify;
        }

        /**
         * Returns this so it can be chained onto the constructor.
         */
        public RealNameUpdateData setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }

    /**
     * submitVerify reports through the ListCallback: onError, onSuccess with a bind status, or
     * onListResult with a message and the fail types to accept when a face check is needed.
     */
    public interface RealNameUpdateActions extends LoginErrorListener {
        void onBack();

        void onError(ResultCallback2.ErrorCode errorCode, String errorMessage);

        void startFaceDetect(GLFaceDetectData data, FaceVerifyCallback callback);

        void submitVerify(String userName, String idNumber, String region, String extra, String faceToken, ListQueryTask.ListCallback callback);

        void onSubmitNow(boolean isUpdatedPage, boolean isBound);

        void onAboutClick();

        void onSkip(boolean isUpdatedPage, boolean isBound);
    }
}
