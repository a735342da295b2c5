package com.netease.glfacedetect.web;

import android.webkit.WebView;

/**
 * web回调接口
 */
public interface WebViewCallback {

    /**
     * 网页开始加载
     *
     * @param view
     * @param url
     */
    void onPageStarted(WebView view, String url);

    /**
     * 网页加载结束
     *
     * @param success              是否加载成功
     * @param errorDescription     出错信息
     */
    void onPageFinished(boolean success, String errorDescription);

    /**
     * 收到网页标题
     *
     * @param view
     * @param title 标题
     */
    void onReceivedTitle(WebView view, String title);

    /**
     * 处理 Override URL
     *
     * @param success 是否处理成功
     */
    void onHandleOverrideUrl(boolean success);
}
