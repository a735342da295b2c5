package com.netease.glfacedetect.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GLWebChromeClient extends WebChromeClient {

    private Activity mContext;
    private WebViewCallback mWebViewCallback;

    public ValueCallback<Uri> mValueCallbackBelowL;
    public ValueCallback<Uri[]> mValueCallbackAboveL;
    public String mCurrentPhotoPath; //TODO mCurrentPhotoPath需要存储吗？

    public GLWebChromeClient(Activity context) {
        mContext = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (null != mWebViewCallback) {
            mWebViewCallback.onReceivedTitle(view, title);
        }
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        mWebViewCallback = webViewCallback;
    }

    public void callValueCallback(Uri data) {

        if (data == null) {
            // An empty Uri, not null, is sent when there is no data; per the comment below, null
            // clears the chosen image while an empty Uri acts as a cancel.
            data = Uri.parse("");
        }

        if (mValueCallbackBelowL != null) {
            //回调，回调null会清空上传的图片，回调""不会清空，相当于取消操作
            mValueCallbackBelowL.onReceiveValue(data);
            // Each callback is cleared after one use, so a second call does not answer the same
            // file request again.
            mValueCallbackBelowL = null;
        }

        if (mValueCallbackAboveL != null) {
            // Wraps the value in a one-element array, so on a cancel the array holds the empty Uri
            // rather than being null.
            mValueCallbackAboveL.onReceiveValue(new Uri[]{data});
            mValueCallbackAboveL = null;
        }
    }

    private boolean isValid() {
        boolean isValid = mContext != null && !mContext.isFinishing();

        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (isValid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isValid = !mContext.isDestroyed();
        }

        return isValid;
    }
}
