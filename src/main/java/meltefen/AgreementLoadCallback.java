/*
 * Handles the reply to a request for agreement text that a WebView in a dialog shows. On failure
 * it tears the UI down in order: destroy the WebView, dismiss the dialog, then run onFinish. On
 * success it acts only when data.status is 1 and content passes StringUtil.isNotEmptyOrNull,
 * loading that content as HTML. In every other success case the dialog and WebView stay as they
 * are and onFinish is not run.
 */
package meltefen;

import android.webkit.WebView;

import com.netease.cc.common.log.CLog;

import org.json.JSONObject;

/**
 * 请求协议内容的回调
 * 成功：用 webView 加载协议原文
 * 失败：销毁 webView，关闭对话框并执行后续操作
 */
public final class AgreementLoadCallback extends JsonResponseHandler {
    public final WebView webView;
    public final EffectDialog dialog;
    public final Runnable onFinish;

    public AgreementLoadCallback(WebView webView, EffectDialog dialog, Runnable onFinish) {
        this.webView = webView;
        this.dialog = dialog;
        this.onFinish = onFinish;
    }

    @Override
    public void onFailure(Exception e, int code, JSONObject response) {
        CLog.e("TAG_REAL_NAME", "requestAgreementContent onFailure " + e.toString());
        webView.destroy();
        dialog.dismiss();
        onFinish.run();
    }

    @Override
    public void onSuccess(JSONObject response, int code) {
        CLog.i("TAG_REAL_NAME", "requestAgreementContent onSuccess");
        JSONObject agreementInfo = response.optJSONObject("data");
        if (agreementInfo != null) {
            switch (agreementInfo.optInt("status")) {
                case 1:
                    String strContent = agreementInfo.optString("content");
                    if (StringUtil.isNotEmptyOrNull(strContent)) {
                        // A null base URL leaves relative links inside the agreement HTML with no
                        // page to resolve against.
                        webView.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
