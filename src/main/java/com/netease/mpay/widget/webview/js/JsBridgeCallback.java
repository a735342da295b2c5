package com.netease.mpay.widget.webview.js;

import java.util.ArrayList;

/**
 * Calls the bridge handles for the view itself: the page's list of URLs to open outside, and an
 * outside open.
 */
public interface JsBridgeCallback {
    void setInterceptUrls(ArrayList<String> list);

    void openUrl(String url);
}
