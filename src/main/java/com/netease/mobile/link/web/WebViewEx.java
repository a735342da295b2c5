/*
 * A WebView subclass that removes a built-in JavaScript interface on older Android versions and
 * ignores addJavascriptInterface calls below API 17. Callers then call registered() once to set up
 * the view. It configures JavaScript, DOM storage, viewport and cache settings and creates a cache
 * subdirectory. When a title callback is given it also installs a BridgeChromeClient that forwards
 * page titles, plus a WebViewClient. Without that callback no chrome client is set, so no bridge
 * script is injected and no alerts are routed to the bridge.
 */
package com.netease.mobile.link.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mobile.link.log.Logger2;

import java.io.File;
import java.util.ArrayList;

public class WebViewEx extends WebView {
    private BridgeChromeClient chromeClient;

    public WebViewEx(final Context pContext) {
        super(pContext);
        // Every constructor runs this, so the interface removal happens however the view is
        // created.
        removeSearchBoxBridge();
    }

    public WebViewEx(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
        removeSearchBoxBridge();
    }

    public WebViewEx(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        removeSearchBoxBridge();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewEx(final Context pContext, final AttributeSet pAttrs, final int pDefStyle,
                     final boolean pPrivateBrowsing) {
        super(pContext, pAttrs, pDefStyle, pPrivateBrowsing);
        removeSearchBoxBridge();
    }

    /**
     * 移除JavaScript的SearchBoxBridge方法，防止webview被攻击。
     */
    private void removeSearchBoxBridge() {
        // Covers API 11 through 16 inclusive. From API 17 the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @Override
    public void addJavascriptInterface(final Object pObject, final String pName) {
        // 4.2版本以下不注册JS接口，防止被攻击
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(pObject, pName);
        }
    }

    public void registered(final Activity pContext, final AssetManager pAssets,
                           final BridgeConfig pConfig, final ArrayList<String> pWhites,
                           final TitleCallback pTitleCallback) {
		/*设置WebView的属性*/
        final File wSdkCacheDir = new File(pContext.getApplicationContext().getCacheDir(),
                getClass().getPackage().getName());

        if (!wSdkCacheDir.exists()) {
            wSdkCacheDir.mkdir();
        }

        Logger2.debug("QA", "sdkCacheDir:" + wSdkCacheDir.toString());
        getSettings().setDefaultTextEncodingName("UTF-8");

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // setAllowUniversalAccessFromFileURLs exists from API 16, hence the check for greater than
        // API 15.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        //webview底层缓存
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // A null title callback ends setup after the settings, leaving the default chrome and web
        // view clients.
        if (pTitleCallback == null) {
            return;
        }
        // The anonymous subclass forwards each received page title to the caller. Alert handling
        // and script injection come from BridgeChromeClient.
        chromeClient = new BridgeChromeClient(pContext, pAssets, pConfig, pWhites, new BridgeCallback() {

        }) {

            @Override
            public final void onReceivedTitle(WebView pWebView, String pTitle) {
                pTitleCallback.setTitle(pTitle);
            }

        };
        setWebChromeClient(chromeClient);

        this.setWebViewClient(new WebViewClient() {

            @Override
            public final void onFormResubmission(WebView pView, Message pDontResend,
                                                 Message pResend) {
                // Always resends, so a reload of a POSTed page resubmits the form without asking
                // the user.
                pResend.sendToTarget();
            }

            @Override
            public final void onPageFinished(WebView pView, String pUrl) {
                super.onPageFinished(pView, pUrl);
            }

            @Override
            public final void onPageStarted(WebView pView, String pUrl, Bitmap pFavicon) {
                super.onPageStarted(pView, pUrl, pFavicon);
            }

            @Override
            public final void onReceivedError(WebView pView, int pErrorCode, String pDescription, String pFailingUrl) {
                super.onReceivedError(pView, pErrorCode, pDescription, pFailingUrl);
            }

            @TargetApi(23)
            @Override
            public final void onReceivedError(WebView pView, WebResourceRequest pRequest,
                                              WebResourceError pError) {
                super.onReceivedError(pView, pRequest, pError);
                try {
                    pRequest.getUrl();
                    pError.getErrorCode();
                    String.valueOf(pError.getDescription());
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
                // The result defers to the default, so WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(pView, pUrl);
            }

        });
    }

}
