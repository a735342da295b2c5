package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.BaseWebView;

/**
 * Shows a web page of the wallet (help, agreements, account detail) full screen.
 */
public class WebViewActivity extends SdkActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "showTitle";
    public static final String KEY_CLOSE_ON_BACK = "closeOnBack";

    protected BaseWebView webView;

    public static void launch(Context context, String url) {
        launch(context, url, true, false);
    }

    public static void launch(Context context, String url, boolean showTitle, boolean closeOnBack) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(intent(context, url, showTitle, closeOnBack));
    }

    public static void launch(Activity activity, String url, int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivityForResult(intent(activity, url, true, false), requestCode);
    }

    private static Intent intent(Context context, String url, boolean showTitle, boolean closeOnBack) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_TITLE, showTitle);
        intent.putExtra(KEY_CLOSE_ON_BACK, closeOnBack);
        return intent;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        webView = new BaseWebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setHyBridConfigs();
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // A page that asked for it is left only after the user confirms.
        if (webView != null && webView.isPageClosePrompt()) {
            LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return webView.getPageClosePromptTitle();
                }

                @Override
                public void rightClick() {
                    finish();
                }
            }), this);
            return;
        }
        if (!getIntent().getBooleanExtra(KEY_CLOSE_ON_BACK, false) && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
