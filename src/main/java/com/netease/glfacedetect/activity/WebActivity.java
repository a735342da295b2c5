/*
 * A screen that shows a web page from a URL passed in the launching Intent. Its client routes
 * clicked links: http and https links stay in the page, except links ending in ".apk", which are
 * handed to the system. Links with the "neteasegl" scheme go to an external app, and other links
 * fall back to default WebView handling. A GLWebChromeClient keeps the page title in the header
 * and receives gallery or camera results through onActivityResult. Settings and the user-agent
 * suffix are applied before the first load, and the WebView is torn down in onDestroy.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.web.GLWebChromeClient;
import com.netease.glfacedetect.web.WebViewCallback;

import java.io.File;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra key holding the page to open; a missing or empty value closes the screen at
     * once.
     */
    public static final String URL = "url";

    private WebView webView;
    private GLWebChromeClient glWebChromeClient;
    /**
     * Set after the first "neteasegl" link is tried, whether or not an app opened it. So a first
     * failed launch shows nothing, and each later failure shows a toast.
     */
    private boolean firstSchemeDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_web);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.web);
        // Both the null-Intent and empty-URL checks finish before any WebView setup, so no page or
        // client is ever attached in those cases.
        if (getIntent() == null) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }
        String url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }
        setDefaultWebViewSetting(webView);

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (url.endsWith(".apk")) {
                            // If no app accepts the ".apk" link, the failure is caught and the
                            // link opens in the page instead.
                            try {
                                Intent action = new Intent(Intent.ACTION_VIEW);
                                action.setData(Uri.parse(url));
                                startActivity(action);
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.loadUrl(url);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        // The link is loaded above, so the WebView is told not to load it again.
                        return true;
                    }

                    // A null url already throws at startsWith above, and the outer catch turns
                    // that into a false return, so this null check never sees null.
                    Uri uri = Uri.parse(url);
                    if (url != null) {
                        if (uri.getScheme() != null) {
                            if (uri.getScheme().equals("neteasegl")) {
                                try {
                                    Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(action);
                                } catch (Exception e) {
                                    if (firstSchemeDone) {
                                        ToastUtil.showToast(WebActivity.this, "请先安装大神");
                                    }
                                }
                                firstSchemeDone = true;
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Reached for schemes other than http, https and "neteasegl", and after any
                // swallowed exception.
                return false;
            }
        });

        // Kept in a field because onActivityResult reads its pending callbacks and photo path.
        glWebChromeClient = new GLWebChromeClient(this);
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(glWebChromeClient);
        glWebChromeClient.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {

            }

            @Override
            public void onPageFinished(boolean success, String url) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header title follows each title the page reports.
                TextView tvTitle = findViewById(R.id.tv_title);
                if (tvTitle != null) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void onHandleOverrideUrl(boolean success) {

            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void setDefaultWebViewSetting(WebView webView) {
        if (webView == null) {
            return;
        }

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSavePassword(false);
        // Only API 21 and later have a mixed-content setting, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDomStorageEnabled(true);//设置适应Html5
        mWebSettings.setDatabaseEnabled(true);
        // The database and the app cache share one directory from FileUtil.webView.
        mWebSettings.setDatabasePath(FileUtil.webView(webView.getContext()));
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCachePath(FileUtil.webView(webView.getContext()));
        mWebSettings.setAppCacheMaxSize(6164480L);

        // Images load automatically on API 19 and later, and not on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        setGodLikeUA(webView);
    }

    public static void setGodLikeUA(WebView webView) {
        if (webView == null) {
            return;
        }

        if (webView.getSettings() == null) {
            return;
        }
        // Appends a marker to the current agent, so "…Mobile Safari/537.36" becomes "…Mobile
        // Safari/537.36 gl_Identify/1.1". Each call appends it again.
        String ua = webView.getSettings().getUserAgentString() + " gl_Identify/1.1";
        webView.getSettings().setUserAgentString(ua);
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy so it is detached while the activity
        // still exists.
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (gallery branch) and code 2 (camera branch) are handled. The chrome
        // client must also hold at least one pending file callback.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }
        if (glWebChromeClient == null) {
            return;
        }
        if (glWebChromeClient.mValueCallbackBelowL == null && glWebChromeClient.mValueCallbackAboveL == null) {
            return;
        }
        // Stays null on cancel, on missing data, or on an empty photo path, and that null is still
        // passed on.
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // 相册
                    if (data != null) {
                        result = data.getData();
                    }
                    break;
                }
                case 2: {
                    // 拍照
                    if (!TextUtils.isEmpty(glWebChromeClient.mCurrentPhotoPath)) {
                        File file = new File(glWebChromeClient.mCurrentPhotoPath);
                        // 通知图库更新
                        Uri imageUri = Uri.fromFile(file);
                        // Asks the media scanner to index the new photo file so it appears in the
                        // gallery.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(mediaScanIntent);
                        result = Uri.fromFile(file);
                    }
                    break;
                }
            }
        }
        // Called for every handled request code, so the chrome client gets either the chosen Uri
        // or null.
        glWebChromeClient.callValueCallback(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void destroyWebView(WebView v) {
        if (v == null) {
            return;
        }
        // The view is detached from its parent before it is stopped and destroyed, which follows
        // the usual WebView teardown order.
        ViewParent parent = v.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(v);
        }
        v.stopLoading();
        // JavaScript is turned off before history and cache are cleared so page scripts stop
        // running during teardown.
        v.getSettings().setJavaScriptEnabled(false);
        v.clearHistory();
        v.clearCache(true);
        v.freeMemory();
        v.removeAllViews();
        v.destroy();
    }
}
