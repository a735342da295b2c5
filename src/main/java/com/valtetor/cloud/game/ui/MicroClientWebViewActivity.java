/*
 * Shows a full-screen web page whose address and optional screen orientation come from the
 * launching intent, with a loading view shown until a page finishes loading. onCreate sets the
 * window flags, reads the extras, wires the back button and calls configureWebView before loadUrl.
 * configureWebView installs clients that send non-web schemes to other apps, add a Referer header
 * for one payment host, open popup windows as child WebViews and hand downloads to an outside app.
 * The webView field is shared by the back button, the back key, the popup close handler and
 * onDestroy, which sets it to null.
 */
package com.valtetor.cloud.game.ui;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;


import com.valtetor.cloud.game.base.stats.StatisticsReporter;

import com.valtetor.cloud.game.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开webview页面
 */
public class MicroClientWebViewActivity extends AppCompatActivity
    implements View.OnSystemUiVisibilityChangeListener {
  /**
   * Filled from the "url" extra; also sent as the Referer header when the payment host is loaded.
   */
  public String url;
  public WebView webView;
  public View loadingView;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Below Android P the legacy no-title and fullscreen flags are used, and requestWindowFeature
    // must come before setContentView. From P on, content is drawn into the display cutout on the
    // short edges.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow()
          .setFlags(
              WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    // With this activity as listener, every time the system bars change visibility, hideSystemUi
    // applies the immersive flags again.
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    setFinishOnTouchOutside(true);
    setContentView(R.layout.activity_webview);

    Intent intent = getIntent();
    if (intent != null) {
      String screenOrientation = intent.getStringExtra("screen_orientation");
      // "1" gives landscape, "2" gives portrait, and any other non-empty value gives full sensor;
      // a missing or empty extra keeps the default orientation.
      if (!TextUtils.isEmpty(screenOrientation)) {
        if (TextUtils.equals(screenOrientation, "1")) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (TextUtils.equals(screenOrientation, "2")) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
      }
      url = intent.getStringExtra("url");
    }
    loadingView = findViewById(R.id.webview_loading_view);
    findViewById(R.id.iv_back)
        .setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // The back button first steps back through the page history and only closes the
                // activity when there is nothing left to go back to.
                if (webView != null && webView.canGoBack()) {
                  webView.goBack();
                } else {
                  finish();
                }
              }
            });
    // Stays visible until onPageFinished hides it.
    loadingView.setVisibility(View.VISIBLE);
    webView = findViewById(R.id.wv_game);
    // The clients must be installed before loadUrl so that they see the very first navigation.
    configureWebView(webView);
    webView.loadUrl(url);
    StatisticsReporter.report(1109);
  }

  /**
   * Applies the shared settings and clients to the given WebView; it is called on the main view
   * and again on each popup view, so popups behave the same way.
   */
  public final void configureWebView(WebView webView) {
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportZoom(false);
    webSettings.setAllowFileAccess(false);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("--WebViewActivity url == " + url);
            try {
              if (url.startsWith("http://") || url.startsWith("https://")) {

              } else {
                StatisticsReporter.report(1110, url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                loadingView.setVisibility(View.GONE);
                return true;
              }
            } catch (Exception e) {
              StatisticsReporter.report(1111, url);
              if (url.startsWith("alipay")) {
                ToastUtils.showShort("未安装支付宝");
              } else if (url.startsWith("weixin")) {
                ToastUtils.showShort("未安装微信");
              }
              return true;
            }
            // For other web URLs, a null hit test result makes the view load the URL itself;
            // otherwise the default handling applies.
            if (!url.contains("https://wx.tenpay.com")) {
              WebView.HitTestResult hitTestResult = view.getHitTestResult();
              if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                view.loadUrl(url);
                return true;
              }
              return super.shouldOverrideUrlLoading(view, url);
            } else {
              // For URLs containing the payment host, the page is reloaded with the activity's
              // starting url as Referer.
              Map<String, String> extraHeaders = new HashMap<>(1);
              extraHeaders.put("Referer", MicroClientWebViewActivity.this.url);
              view.loadUrl(url, extraHeaders);
              return true;
            }
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Uses the webView field, not the view argument, so a popup that finishes loading also
            // hides the loader and reveals the main view.
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
          }
        });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alerts become short toasts, and cancelling the result lets the script continue without a
        // dialog.
        if (!TextUtils.isEmpty(message)) {
          ToastUtils.showShort(message);
        }
        result.cancel();
        return true;
      }

      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog,
          boolean isUserGesture, Message resultMsg) {

        // A link click loads the target in the same view; any other window request gets a new
        // child WebView.
        WebView.HitTestResult result = view.getHitTestResult();
        if (null != result && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
          String data = result.getExtra();
          view.loadUrl(data);
        } else {
          WebView newWebView = new WebView(view.getContext());
          newWebView.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
          // resultMsg.obj holds the transport; sendToTarget must follow setWebView so the new
          // window's content is sent to the child view.
          WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(newWebView);
          resultMsg.sendToTarget();
          configureWebView(newWebView);
          view.addView(newWebView);
        }

        return true;
      }

      @Override
      public void onCloseWindow(WebView window) {
        // Detaches the popup from the main view if it still exists, then destroys the popup in
        // every case.
        if (webView != null) {
          webView.removeView(window);
        }
        window.destroy();
      }
    });
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        // Downloads are not handled in the app; the URL goes to an outside app in a new task.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The back key follows the same rule as the on-screen back button.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Setting the field to null makes later callbacks, such as onCloseWindow, skip the main view.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // Any change re-hides the bars, and with IMMERSIVE_STICKY, bars that were swiped into view
    // hide again by themselves.
    hideSystemUi();
  }

  public final void hideSystemUi() {
    // Set the IMMERSIVE flag.
    // Set the content to appear under the system bars so that the content
    // doesn't resize when the system bars hide and show.
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
  }
}
