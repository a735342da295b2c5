/*
 * Shows a waiting screen while a sign or pay result is queried: a transparent WebView plays a
 * bundled processing page as the animation, and a text line states what is being queried.
 * initViews must run before showQueryMode has any effect, and onRelease tears the WebView down.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.R;

public class SignResultPage extends BaseView<Void, PresenterCallback> {

    private WebView webView;
    private TextView descriptionView;

    public SignResultPage(Activity activity, PresenterCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result_loading);
    }

    @Override
    void initViews() {
        setGoBackVisible(false);

        webView = activity.findViewById(R.id.netease_mpay__loading_animation);
        // Removes these three named JavaScript interfaces from the WebView before any page is
        // loaded.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The transparent background lets only the animation's drawn content show over the page
        // layout.
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/netease_mpay/processing.html");

        descriptionView = activity.findViewById(R.id.netease_mpay__loading_description);
    }

    public enum QueryMode {
        QUERY_SIGN_ONLY, QUERY_SIGN_THEN_PAY, QUERY_PAY_ONLY, QUERY_PAY_AFTER_SIGN
    }

    /**
     * Does nothing until initViews has found the description view, or when queryMode is null. Both
     * sign modes share one text, while the two pay modes each have their own.
     */
    public void showQueryMode(QueryMode queryMode) {
        if (descriptionView == null || queryMode == null) {
            return;
        }
        switch (queryMode) {
            case QUERY_SIGN_ONLY:
            case QUERY_SIGN_THEN_PAY:
                descriptionView.setText(R.string.netease_mpay__query_sign_result_processing);
                break;
            case QUERY_PAY_ONLY:
                descriptionView.setText(R.string.netease_mpay__query_pay_result_only_processing);
                break;
            case QUERY_PAY_AFTER_SIGN:
                descriptionView.setText(R.string.netease_mpay__query_pay_result_after_sign_processing);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (webView != null) {
            // Detaches the WebView from its parent before destroying it, and clears the field so
            // that a second onRelease skips this block.
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
