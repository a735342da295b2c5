/*
 * Runs a web-link window that first starts a login request built from its intent parameters, then
 * handles calls from the page: one-step payment signing through Alipay or Epay, two
 * face-verification flows, a logout status, and verification results. Results go back to the page
 * in one of two ways: the web view is reloaded, or a javascript: URL runs a method on
 * NeteaseMpayJSBridgeCommon. alipayPending links a started Alipay auth to the next time the window
 * gains focus, which reloads the page. pendingResult holds a logout status until closeWindow
 * passes it to the logout callback. Once closed is set, closeWindow and onResume stop sending
 * cancels to the verify callback.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.pay.onestep.AlipayPayTask;
import com.netease.mpay.pay.onestep.EpayPayTask;
import com.netease.mpay.pay.onestep.OneStepPayInfo;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AlipayResultIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.webview.WebLinksActivity;
import com.netease.mpay.widget.webview.js.WebViewEx;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayOneStepPayHandler extends WebLinksActivity {
    /**
     * Stays null until onLogout parses a numeric status; it is read only in closeWindow.
     */
    private StatusResult pendingResult;
    /**
     * Set just before the Alipay auth starts and cleared on the next focus gain; volatile makes
     * the write visible to readers on other threads.
     */
    private volatile boolean alipayPending = false;
    /**
     * Guards the verify callback's cancel path; it is set by onResume, closeWindow, onVerify and
     * onVerifyFailure.
     */
    private boolean closed;

    public AlipayOneStepPayHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Acts only on result code 9000: the sign response in extras is parsed as JSON, and the page
     * is reloaded when its code is non-empty and not "60001". Any other result code, missing
     * extras, an empty response or a JSON error leaves the page as it is.
     */
    private final OpenAuthTask.Callback alipayCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String resultMsg, Bundle extras) {
            Logger2.log(String.format("AlipayOneStepPayHandler: 结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, resultMsg,
                    AlipayPayTask.bundleToString(extras)));
            switch (resultCode) {
                case 9000:
                    if (extras == null) {
                        return;
                    }
                    try {
                        String result = extras.getString("alipay_user_agreement_page_sign_response");
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject uploadObject = new JSONObject(result);
                        // getString throws JSONException when "code" is missing; the catch below
                        // only logs it, so the page is not reloaded.
                        String code = uploadObject.getString("code");
                        if (!TextUtils.isEmpty(code) && !"60001".equals(code)) {
                            reloadWebView();
                        }
                        return;
                    } catch (JSONException e) {
                        Logger2.log(e);
                        return;
                    }
            }
        }
    };

    /**
     * Shared by the Alipay callback, the focus-regain path and both Epay outcomes; the null check
     * skips the reload when no web view exists yet.
     */
    private void reloadWebView() {
        if (webView != null) {
            Logger2.log("AlipayOneStepPayHandler: webView.reload()");
            webView.reload();
        }
    }

    private void requestCameraPermission() {
        // The list holds a single camera item, with its confirm text and reject warning; the
        // values 4 and true are passed to PermissionItem unchanged.
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<PermissionUtils.PermissionItem>() {
            {
                add(new PermissionUtils.PermissionItem("android.permission.CAMERA", R.string.netease_mpay__permission_alive_detect_confirm,
                        R.string.netease_mpay__permission_reject_warning_camera, 4, true));
            }
        };

        // When permission is granted, the detect activity starts with request code 1090, which
        // onActivityResult routes to handleAliveDetectResult. When it is denied, the denial is
        // only logged and the page gets no token.
        PermissionActivity2.PermissionCallback callback = new PermissionActivity2.PermissionCallback() {
            @Override
            public void onGranted() {
                Logger2.log("WebLinks onYiDunAliveDetect: get camera permission");
                Intent intent = new Intent(activity, YiDunAliveDetectActivity.class);
                activity.startActivityForResult(intent, 1090);
            }

            @Override
            public void onDenied(String permission) {
                Logger2.log("WebLinks onYiDunAliveDetect: no camera permission");
            }
        };

        // params is cast to WebLinkIntent because createParams builds that type for this window.
        PermissionUtils.requestPermissions(activity, ((WebLinkIntent) params).getAppId(), ((WebLinkIntent) params).getChannel(),
                ((WebLinkIntent) params).getConfig(), items, true, callback);
    }

    /**
     * RESULT_OK and RESULT_CANCELED both decode the activity's result and forward its code and
     * token. Any other result code sends status -1 with no token. Nothing is sent when there is no
     * web view.
     */
    private void handleAliveDetectResult(int resultCode, Intent intent) {
        if (webView == null) {
            return;
        }
        Logger2.log("WebLinks handleYidunAliveDetectResult: " + resultCode + " " + intent);
        switch (resultCode) {
            case Activity.RESULT_OK:
            case Activity.RESULT_CANCELED: {
                YiDunAliveDetectActivity.IntentResult result = YiDunAliveDetectActivity.IntentResult.fromIntent(intent);
                Logger2.log("WebLinks handleYidunAliveDetectResult: " + result.resultCode + " " + result.resultToken);
                notifyAliveDetectToken(webView, result.resultCode, result.resultToken);
                break;
            }
            default:
                notifyAliveDetectToken(webView, -1, null);
                break;
        }
    }

    /**
     * Builds {"status": code, "token": token}. org.json drops a key whose value is null, so the -1
     * case sends only the status.
     */
    private static void notifyAliveDetectToken(WebViewEx web, int resultCode, String resultToken) {
        try {
            JSONObject args = new JSONObject();
            args.put("status", resultCode);
            args.put("token", resultToken);
            // The JSON text is placed directly into the call as an object literal argument.
            web.loadUrl(String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken(%s);", args.toString()));
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    /**
     * Unlike the alive-detect call, face_detect_code is added only when it is non-null and token
     * only when it is non-empty. For example, onFail with code 5 and token "t" sends
     * {"status":3,"face_detect_code":5,"token":"t"}, while onError sends {"status":2}.
     */
    private static void notifyGLFaceDetectToken(WebViewEx web, int resultCode, Integer faceDetectCode, String resultToken) {
        try {
            JSONObject args = new JSONObject();
            args.put("status", resultCode);
            if (faceDetectCode != null) {
                args.put("face_detect_code", faceDetectCode.intValue());
            }
            if (!TextUtils.isEmpty(resultToken)) {
                args.put("token", resultToken);
            }
            web.loadUrl(String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken(%s);", args.toString()));
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    /**
     * createArgs delegates here, so params is always a WebLinkIntent for this window.
     */
    protected WebLinkIntent createParams(Intent args) {
        return new WebLinkIntent(args);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((WebLinkIntent) params).getSource());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultHandler) {
        // 1090 is the request code used in requestCameraPermission; every other request code is
        // left to the parent class.
        switch (requestCode) {
            case 1090: // YidunAliveDetectRequestCode
                handleAliveDetectResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data, resultHandler);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each creation so the verify callback can be cancelled again for this instance.
        closed = false;
        // The window closes at once when the app id is empty or the login target is null or
        // ILLEAGAL. Otherwise a login request starts, carrying the intent's URL, outgoing URL,
        // module, login URL, uid and guest-bind flag.
        if (TextUtils.isEmpty(((WebLinkIntent) params).getAppId()) || ((WebLinkIntent) params).target == null
                || LoginRequestTask.LoginType.ILLEAGAL == ((WebLinkIntent) params).target) {
            closeWindow();
        } else {
            startTask(new LoginRequestTask(activity, ((WebLinkIntent) params).getAppId(), ((WebLinkIntent) params).getChannel(),
                    ((WebLinkIntent) params).target)
                    .setUrl(((WebLinkIntent) params).url)
                    .setOutgoingUrl(((WebLinkIntent) params).outgoingUrl)
                    .setModule(((WebLinkIntent) params).module)
                    .pickValue(((WebLinkIntent) params).loginUrl, ((WebLinkIntent) params).uid,
                            ((WebLinkIntent) params).isGuestBind));
        }
    }

    @Override
    protected void handleErrorCode(ResultCallback2.ErrorCode code) {
        // A cancelled error finishes the activity with an AlipayResultIntent; every other code
        // goes to the parent's handling.
        if (code.isCanceled()) {
            new AlipayResultIntent().finishWithResult(activity);
        } else {
            super.handleErrorCode(code);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain after an Alipay auth starts reloads the page once. Clearing the
        // flag stops later focus changes from reloading it again.
        if (hasFocus && alipayPending) {
            reloadWebView();
            alipayPending = false;
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void closeWindow() {
        // The parent closes first. The callbacks below run afterwards, whatever the parent did.
        super.closeWindow();
        // A verification already completed through onVerify or onVerifyFailure has set closed, so
        // it is not also cancelled here.
        if (((WebLinkIntent) params).verifyCallback != null && !closed) {
            ((WebLinkIntent) params).verifyCallback.onCancel();
            closed = true;
        }
        // Passes the code stored by onLogout with its empty message, but only when a logout
        // callback was supplied.
        if (pendingResult != null && ((WebLinkIntent) params).logoutCallback != null) {
            ((WebLinkIntent) params).logoutCallback.onResult(pendingResult.code, pendingResult.message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same guard as closeWindow: the first resume that finds a verify callback and
        // closed unset cancels it and sets closed.
        if (((WebLinkIntent) params).verifyCallback != null && !closed) {
            ((WebLinkIntent) params).verifyCallback.onCancel();
            closed = true;
        }
    }

    @Override
    public void onGLFaceDetect(String authParam) {
        Logger2.log("WebLinks onGLFaceDetect: " + authParam);
        // When authParam cannot be parsed, the page gets status 9999 and no verification starts.
        RealnameFaceVerifier.SceneArgs args = RealnameFaceVerifier.SceneArgs.parse(authParam);
        if (args == null) {
            notifyGLFaceDetectToken(webView, 9999, null, "");
            return;
        }

        // Status 1 tells the page that face detection is unavailable.
        if (!SdkSupportUtils.isFaceDetectAvailable()) {
            Logger2.log("WebLinks onGLFaceDetect: not support, ignore");
            notifyGLFaceDetectToken(webView, 1, null, "");
        } else {
            RealnameFaceVerifier verifier = new RealnameFaceVerifier(activity, ((WebLinkIntent) params).getAppId(),
                    ((WebLinkIntent) params).getChannel());
            // Verifier outcomes become page statuses: 2 for an error, 0 for a pass with its token,
            // and 3 for a fail with its code and token.
            verifier.applyScene(args).verify(new FaceVerifyCallback() {
                @Override
                public void onError(int error, String message) {
                    notifyGLFaceDetectToken(webView, 2, null, "");
                }

                @Override
                public void onPass(String verifyToken) {
                    notifyGLFaceDetectToken(webView, 0, null, verifyToken);
                }

                @Override
                public void onFail(String verifyToken, int code, String message) {
                    notifyGLFaceDetectToken(webView, 3, Integer.valueOf(code), verifyToken);
                }
            });
        }
    }

    @Override
    public void onLogout(String status) {
        Logger2.log("WebLinks onLogout: " + status);
        try {
            // For example, "1" stores code 1 with an empty message. A non-numeric status is only
            // logged and leaves any earlier pendingResult in place.
            pendingResult = new StatusResult(Integer.parseInt(status), "");
        } catch (NumberFormatException e) {
            Logger2.log(e);
        }
    }

    @Override
    public void onSignOneStepPay(String payInfo) {
        Logger2.log("WebLinks onSignOneStepPay: " + payInfo);
        OneStepPayInfo info = OneStepPayInfo.parse(payInfo);
        // Unparseable pay info is ignored without telling the page.
        if (info == null) {
            return;
        }
        // Only the "alipay" and "epay" channels are handled; any other channel does nothing.
        if ("alipay".equals(info.channel)) {
            if (AppInstallUtil.isAlipayInstalled(activity)) {
                // The flag is set before the auth starts so that returning focus after leaving for
                // Alipay reloads the page.
                alipayPending = true;
                new AlipayPayTask(activity).startAuth(info.orderInfo, alipayCallback);
            } else {
                // When Alipay is missing, only an alert is shown; the pending flag stays unset.
                new Alerters(activity).showAlerter(
                        PluginHelper.getString(activity, R.string.netease_mpay__alipay_not_install)
                );
            }
        } else if ("epay".equals(info.channel)) {
            if (SdkSupportUtils.isEpayAvailable()) {
                EpayPayTask task = new EpayPayTask(activity, ((WebLinkIntent) params).getAppId(),
                        ((WebLinkIntent) params).getChannel());
                // Success and failure both reload the page; the outcome itself is only logged.
                task.pay(info.orderInfo, new EpayHandler.Callback() {
                    @Override
                    public void onFail() {
                        Logger2.log("EpayOneStepPayHandler: openMeldaTo onFailure ");
                        reloadWebView();
                    }

                    @Override
                    public void onSuccess() {
                        Logger2.log("EpayOneStepPayHandler: openMeldaTo onSuccess ");
                        reloadWebView();
                    }
                });
            } else {
                new Alerters(activity).showAlerter(
                        PluginHelper.getString(activity, R.string.netease_mpay__system_expired)
                );
            }
        }
    }

    @Override
    public void onVerify(String verifyToken) {
        // With a verify callback, the token goes to that callback, the activity finishes, and
        // closed stops closeWindow from also cancelling. Without one, the parent handles the
        // token.
        if (((WebLinkIntent) params).verifyCallback != null) {
            ((WebLinkIntent) params).verifyCallback.onSuccess(verifyToken);
            activity.finish();
            closed = true;
        } else {
            super.onVerify(verifyToken);
        }
    }

    @Override
    public void onVerifyFailure(String errorMessage) {
        // Mirrors onVerify: the error goes to the verify callback, or to the parent when none was
        // supplied.
        if (((WebLinkIntent) params).verifyCallback != null) {
            ((WebLinkIntent) params).verifyCallback.onError(errorMessage);
            activity.finish();
            closed = true;
        } else {
            super.onVerifyFailure(errorMessage);
        }
    }

    @Override
    public void onYiDunAliveDetect(String authParam) {
        Logger2.log("WebLinks onYiDunAliveDetect: " + authParam);
        // Three outcomes: detection unsupported shows an alert tagged -2, a non-empty value for
        // key 20002 leads to the camera-permission request, and otherwise an alert tagged -3 is
        // shown.
        if (!SdkSupportUtils.isAliveDetectAvailable()) {
            Logger2.log("WebLinks onYiDunAliveDetect: not support, ignore");
            new Alerters(activity).showAlerter("唤起人脸识别失败。(-2)");
        } else if (!TextUtils.isEmpty(SdkSupportUtils.getStringValue(activity, 20002))) {
            requestCameraPermission();
        } else {
            Logger2.log("WebLinks onYiDunAliveDetect: no alive detect param, ignore");
            new Alerters(activity).showAlerter("唤起人脸识别失败。(-3)");
        }
    }

    /**
     * Holds a logout status code and message from onLogout until closeWindow delivers them.
     */
    private static class StatusResult {
        int code;
        String message;

        public StatusResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
