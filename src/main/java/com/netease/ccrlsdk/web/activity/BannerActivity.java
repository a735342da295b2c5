/*
 * Shows a web page in a full-screen WebView under a top bar with back, title, close and share
 * controls. onCreate reads the URL and share settings either from a serialized BannerInfo extra or
 * from separate extras, which can also hide the top bar and fix the orientation. It then attaches
 * a WebHelper, the two WebView clients and the click listeners, and loads the URL with common
 * parameters appended. The chrome client drives the progress bar. The view client fills in share
 * text and the title after each page and routes some URLs to other apps. onDestroy releases the
 * helper.
 */
package com.netease.ccrlsdk.web.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meltefen.ActionCallback;
import meltefen.BannerBackClickListener;
import meltefen.BannerCloseClickListener;
import meltefen.BannerShareClickListener;
import meltefen.BannerWebHelperListener;
import meltefen.CcUtils;
import meltefen.LiveTaskHolder;
import meltefen.StringUtil;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.model.BannerInfo;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.WebHelper;

public class BannerActivity extends BaseActivity {
    public WebView webView;
    public TextView titleView;
    public View closeButton;
    public String linkUrl;
    public String titleText;
    public String shareTitle;
    public String shareDetail;
    public int shareEnabled;
    public Button shareButton;
    public ProgressBar progressBar;
    public WebHelper webHelper;
    /**
     * Built during field initialization with this activity, and handed to webHelper in onCreate
     * once the helper exists.
     */
    public ActionCallback webHelperListener = new BannerWebHelperListener(this);

    class BannerChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again if it was hidden, so a later
            // navigation after a finished load brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public class BannerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Share text comes from the page only when neither source in onCreate supplied a share
            // title. The detail then falls back to that same title, so a page with no title leaves
            // both as "" when the detail was empty too.
            if (StringUtil.isNullOrEmpty(shareTitle)) {
                shareTitle = StringUtil.isNotEmptyOrNull(view.getTitle()) ? view.getTitle() : "";
                if (StringUtil.isNullOrEmpty((shareDetail))) {
                    shareDetail = shareTitle;
                }
            }
            // Only a null titleText falls back to the page title; an empty titleText still wins.
            // On the BannerInfo path titleText stays null, so the page title is always shown
            // there.
            titleView.setText(titleText == null ? (StringUtil.isNotEmptyOrNull(view.getTitle()) ? view.getTitle() : ""): titleText);
            // The share button is shown only when shareEnabled is exactly 1, and this is
            // re-applied after every finished page.
            if (shareEnabled == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtil.isNotEmptyOrNull(url)) {
                // QQ open SDK links are handed over instead of being loaded in the page
                if (url.startsWith("mqqopensdkapi://")) {
                    // The result of startActivityForUri becomes the override decision for the
                    // WebView.
                    return CcUtils.startActivityForUri(BannerActivity.this, url, false);
                } else if (StringUtil.isNotEmptyOrNull(url) && url.endsWith(".apk")) {
                    // A URL ending in ".apk" is handed to whatever app handles ACTION_VIEW for it.
                    // Returning true keeps the WebView from loading it.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else {
                    // Any other non-empty URL is loaded through WebHelper. The method then returns
                    // false, as it does for a null or empty URL.
                    WebHelper.webViewLoadUrl(view, url);
                }
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // pages with certificate errors are not loaded
            handler.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.ccrlsdk_activity_banner);
        webView = findViewById(R.id.webview_banner);
        progressBar = findViewById(R.id.progress_webload);
        ImageView btnBack = findViewById(R.id.ccrlsdk_btn_topback);
        titleView = findViewById(R.id.ccrlsdk_text_toptitle);
        closeButton = findViewById(R.id.btn_close);
        shareButton = findViewById(R.id.btn_share);
        try {
            // A BannerInfo extra takes precedence. When it is present, the title_text,
            // title_visibility and orientation extras are ignored and titleText stays null.
            BannerInfo bannerInfo = (BannerInfo) getIntent().getSerializableExtra("BANNER_INFO");
            if (bannerInfo != null) {
                linkUrl = bannerInfo.mLinkUrl;
                shareEnabled = bannerInfo.mShare_enabled;
                shareTitle = bannerInfo.mShareTitle;
                shareDetail = bannerInfo.mShareDetail;
            } else {
                linkUrl = intent.getStringExtra("linkurl");
                shareTitle = intent.getStringExtra("title");
                titleText = intent.getStringExtra("title_text");
                shareDetail = intent.getStringExtra("description");
                // Defaults to 0, so the share button stays hidden unless the caller passes 1.
                shareEnabled = intent.getIntExtra("share_enabled",0);

                // The top bar is shown unless the caller explicitly passes false.
                final boolean titlevisibility = intent.getBooleanExtra("title_visibility", true);
                final RelativeLayout commontop = this.findViewById(R.id.layout_common_top);
                if (commontop != null) {
                    if (titlevisibility) {
                        commontop.setVisibility(View.VISIBLE);
                    } else {
                        commontop.setVisibility(View.GONE);
                    }
                }

                // Only the landscape and portrait constants change the orientation. The default
                // -1, or any other value, leaves the activity's declared orientation.
                final int orientation = intent.getIntExtra("orientation", -1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            // Any exception while reading extras is logged and setup carries on with whatever
            // fields were already read, so linkUrl may still be null here.
            Log.e("BannerActivity", e, false);
        }
        // webHelper must be assigned on this path because onDestroy calls destroy on it without a
        // null check.
        webHelper = new WebHelper(this, webView);
        webHelper.registerHandle();
        webView.setWebChromeClient(new BannerChromeClient());
        webView.setWebViewClient(new BannerWebViewClient());
        webHelper.setWebHelperListener(webHelperListener);
        btnBack.setOnClickListener(backListener);
        closeButton.setOnClickListener(closeListener);
        shareButton.setOnClickListener(shareListener);

        // The first load goes out only after the clients and the helper listener are attached, so
        // its progress and page-finished callbacks are handled.
        WebHelper.webViewLoadUrl(webView, CcUtils.appendCommonParams(linkUrl));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wraps this activity; it is attached to the back arrow in onCreate.
     */
    public final View.OnClickListener backListener = new BannerBackClickListener(this);

    /** Leaves the web page: back to the page before, or out of the screen on the first one. */
    public static void exit(BannerActivity activity) {
        // Walks back through the WebView history before leaving. For example, after following two
        // links, two taps return to the first page and a third finishes the activity.
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * Does nothing but call LiveTaskHolder.stopLive.
     */
    public final void initSdk() {
        LiveTaskHolder.stopLive();
    }
    public final View.OnClickListener shareListener = new BannerShareClickListener(this);

    public final View.OnClickListener closeListener = new BannerCloseClickListener(this);

    /**
     * Supplies only linkurl and title_text. So there is no BannerInfo, sharing is off (default 0),
     * the top bar is visible, the orientation is unchanged, and the bar shows the given title
     * unless it is null.
     */
    public static void start(Context context, String linkUrl, String title) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", linkUrl);
        intent.putExtra("title_text", title);
        context.startActivity(intent);
    }
}
