/*
 * Hosts a plain WebView built in code and loads the page named in its arguments. A
 * "WebView_postUrl" argument, when present, wins over the url, turns JavaScript on and installs
 * the Hybrid bridge; otherwise JavaScript follows the flag given to newInstance. Without arguments
 * the view stays blank.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A web page inside a screen.
 */
public class WebViewFragment extends Fragment {
    private static final String KEY_URL = "url";
    private static final String KEY_JS = "js";

    public static WebViewFragment newInstance(boolean enableJs, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_JS, enableJs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        if (args != null) {
            webView.getSettings().setJavaScriptEnabled(args.getBoolean(KEY_JS) || args.containsKey("WebView_postUrl"));
            if (args.containsKey("WebView_postUrl")) {
                com.netease.epay.sdk.base.hybrid.Hybrid.install(webView);
            }
            // Example: url "a" together with WebView_postUrl "b" loads "b".
            String url = args.containsKey("WebView_postUrl") ? args.getString("WebView_postUrl") : args.getString(KEY_URL);
            // A null or empty url loads nothing and leaves the page blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
        return webView;
    }

    /** The page is left; by default its screen closes. */
    public void finish() {
        // A fragment no longer attached to a screen has no activity, and then nothing is closed.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The flow the page belongs to; none by default. */
    public String getControllerName() {
        return null;
    }
}
