/*
 * Adds the page events of WebChromeClient and WebViewClient to the bridge callbacks, so one object
 * can answer both the page's script calls and the view's loading, progress and window events.
 */
package com.netease.mpay.widget.webview.js;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What a screen hosting a WebViewEx hears: the page's bridge calls and the view's page events.
 */
public interface WebViewExListener extends InjectedJsExternalInterface {
    void onProgressChanged(WebView view, int newProgress);

    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onReceivedTitle(WebView view, String title);

    /**
     * Both the URL-string and WebResourceRequest forms are declared, matching the older and newer
     * WebViewClient overloads, so an implementation has to answer each.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
