package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;

/**
 * The wallet's web view: pages can call the SDK (Hybrid), load with the user's cookie, and ask
 * to be confirmed before they close.
 */
public class BaseWebView extends WebView {
    private boolean closePrompt;
    private String closePromptTitle;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHyBridConfigs() {
        Hybrid.install(this);
    }

    /** Loads the page with the named cookie set for its site first (none when either is empty). */
    public void loadUrlWithCookie(String url, String cookieName, String cookie) {
        if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(url, cookieName + "=" + cookie);
        }
        loadUrl(url);
    }

    public void setPageClosePrompt(boolean prompt, String title) {
        closePrompt = prompt;
        closePromptTitle = title;
    }

    public boolean isPageClosePrompt() {
        return closePrompt;
    }

    public String getPageClosePromptTitle() {
        return closePromptTitle;
    }
}
