/*
 * A WebView subclass that applies fixed settings and connects a WebViewBridgeClient and a
 * WebViewClient, both forwarding their events to one WebViewExListener. regist must be called
 * before the page's bridge, URL diversion or file upload work; until then chromeClient and
 * jsWhiteList stay null. The page script fills jsWhiteList through the bridge's setInterceptUrls.
 * isInterceptUrl then checks navigations against it by prefix, and matching URLs are handed to an
 * external activity through openExternalUrl instead of loading here. The activity is held through
 * a weak reference, so diversion stops once it is collected or finishing.
 */
package com.netease.mpay.widget.webview.js;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewEx extends WebView {
    private WebViewBridgeClient chromeClient;
    private ArrayList<String> jsWhiteList;
    private WeakReference<Activity> activityRef;

    public WebViewEx(Context context) {
        super(context);
        // Below API 17 these built-in interface names are removed right at construction, on every
        // constructor path.
        removeLegacyJsInterfaces();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeLegacyJsInterfaces();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeLegacyJsInterfaces();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        removeLegacyJsInterfaces();
    }

    @SuppressLint("JavascriptInterface")
    private void removeLegacyJsInterfaces() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Does nothing for an empty URL or for an activity that was collected or is finishing. Only
     * ActivityNotFoundException is caught and logged; the intent is a plain ACTION_VIEW for the
     * parsed URI.
     */
    private void openExternalUrl(String url) {
        Activity activity = activityRef.get();
        if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
            try {
                HookManager.startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                DebugLog.logException(e);
            }
        }
    }

    private boolean isInterceptUrl(String url) {
        if (!TextUtils.isEmpty(url) && jsWhiteList != null) {
            for (String s: jsWhiteList) {
                if (!TextUtils.isEmpty(s) && url.startsWith(s.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    public void regist(final Activity activity, Config config, final WebViewExListener listener) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        getSettings().setDefaultTextEncodingName("UTF-8");
        // Each setter failure is logged and skipped, and the settings after it are still applied.
        try {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccess(true);
            getSettings().setJavaScriptEnabled(true);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // With a null listener only the settings above take effect: no chrome client, no
        // WebViewClient, so no bridge, no URL diversion, and uploadFiles does nothing.
        if (listener == null) {
            return;
        }

        // setInterceptUrls and openUrl are handled here; each other bridge callback is passed
        // straight to the listener. setInterceptUrls stores the given list reference, replacing
        // any earlier list.
        chromeClient = new WebViewBridgeClient(activity, config, new WebViewJsListener() {
            @Override
            public void setInterceptUrls(ArrayList<String> list) {
                jsWhiteList = list;
            }

            @Override
            public void openUrl(String url) {
                openExternalUrl(url);
            }

            @Override
            public void onPayFinished(int resultCode) {
                listener.onPayFinished(resultCode);
            }

            @Override
            public void onPayRedirect(int sourceType) {
                listener.onPayRedirect(sourceType);
            }

            @Override
            public void onLogout(String username) {
                listener.onLogout(username);
            }

            @Override
            public void onUserLogin(String jsonData) {
                listener.onUserLogin(jsonData);
            }

            @Override
            public void onUserLogout() {
                listener.onUserLogout();
            }

            @Override
            public void setBackButton(boolean visible) {
                listener.setBackButton(visible);
            }

            @Override
            public void onQrcodeLogin(String uuid, String randomCode) {
                listener.onQrcodeLogin(uuid, randomCode);
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void onSignOneStepPay(String jsonData) {
                listener.onSignOneStepPay(jsonData);
            }

            @Override
            public void changeNavigationTitle(String title) {
                listener.changeNavigationTitle(title);
            }

            @Override
            public void saveToClipboard(String content) {
                listener.saveToClipboard(content);
            }

            @Override
            public void toast(String text) {
                listener.toast(text);
            }

            @Override
            public void alert(String message) {
                listener.alert(message);
            }

            @Override
            public void saveImage(String content) {
                listener.saveImage(content);
            }

            @Override
            public void onMobileChanged(String jsonData) {
                listener.onMobileChanged(jsonData);
            }

            @Override
            public void onMobileBindRelatedAccount(String jsonData) {
                listener.onMobileBindRelatedAccount(jsonData);
            }

            @Override
            public void onVerifyRelatedMobile() {
                listener.onVerifyRelatedMobile();
            }

            @Override
            public void onVerifyRelatedMobile(String jsonData) {
                listener.onVerifyRelatedMobile(jsonData);
            }

            @Override
            public void onUrsMobileLogin(String jsonData) {
                listener.onUrsMobileLogin(jsonData);
            }

            @Override
            public void jumpToMobileChangePage() {
                listener.jumpToMobileChangePage();
            }

            @Override
            public void onTokenRefresh(String jsonData) {
                listener.onTokenRefresh(jsonData);
            }

            @Override
            public void onError(int errCode) {
                listener.onError(errCode);
            }

            @Override
            public void onRealnameVerify(String jsonData) {
                listener.onRealnameVerify(jsonData);
            }

            @Override
            public void onGLFaceDetect(String jsonData) {
                listener.onGLFaceDetect(jsonData);
            }

            @Override
            public void onYiDunAliveDetect(String jsonData) {
                listener.onYiDunAliveDetect(jsonData);
            }

            @Override
            public void onVerify(String jsonData) {
                listener.onVerify(jsonData);
            }

            @Override
            public void onVerifyFailure(String jsonData) {
                listener.onVerifyFailure(jsonData);
            }
        }) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // super runs first so the bridge script is injected before the listener sees the
                // progress value.
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The listener gets the first chance to handle the new window; the default
                // handling is used only when it returns false.
                if (listener.onCreateWindow(view, dialog, userGesture, resultMsg)) {
                    return true;
                }
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title goes only to the listener; super is not called.
                listener.onReceivedTitle(view, title);
            }
        };
        // config.uploadFile must be non-null. Uploads are enabled on the client before it is
        // installed, with the configured limit.
        Config.UploadFileConfig uploadFileConfig = config.uploadFile;
        if (uploadFileConfig.enabled) {
            chromeClient.enableUploadFiles(activity, uploadFileConfig.limit);
        }
        setWebChromeClient(chromeClient);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission is always accepted without asking the user.
                resend.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null response from the listener replaces the network load; null falls back
                // to the default handling.
                WebResourceResponse response = listener.shouldInterceptRequest(view, url);
                if (response == null) {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, request);
                if (response == null) {
                    response = super.shouldInterceptRequest(view, request);
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Whitelisted URLs are diverted before the listener is asked, so the listener
                // never sees them; returning true stops this WebView from loading the URL.
                if (isInterceptUrl(url)) {
                    openExternalUrl(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL becomes an empty string, which isInterceptUrl rejects, so
                // the listener is still consulted.
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                if (isInterceptUrl(url)) {
                    openExternalUrl(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    getSettings().setJavaScriptEnabled(url == null || !url.startsWith("file://"));
                } catch (Throwable e) {
                    DebugLog.logException(e);
                }
                super.onPageStarted(view, url, favicon);

                // Catches whitelisted URLs that start loading without going through
                // shouldOverrideUrlLoading, such as one passed directly to loadUrl. The listener
                // is not told about such pages.
                if (isInterceptUrl(url)) {
                    view.stopLoading();
                    openExternalUrl(url);
                } else {
                    listener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String url = null;
                // Defaults of -1 and an empty description reach the listener if reading the
                // request or error throws.
                int errorCode = -1;
                String description = "";
                try {
                    url = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    description = String.valueOf(error.getDescription());
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // Main-frame errors already reached the listener through the deprecated overload.
                if (!request.isForMainFrame()) {
                    listener.onReceivedError(view, errorCode, description, url);
                }
            }
        });
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the platform call is logged and not rethrown.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Passes an activity result to the chrome client's file upload handling; does nothing before
     * regist has created it or when regist got a null listener.
     */
    public void uploadFiles(int requestCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.uploadFiles(requestCode, data);
        }
    }
}
