package com.valtetor.cloud.game.ui;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;


import com.valtetor.cloud.game.R;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 支付页
 */
public class MicroClientPayH5Activity extends AppCompatActivity {

  public boolean launchedWeixin = false;
  public View loadingView;
  public View redirectView;
  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFinishOnTouchOutside(true);
    setContentView(R.layout.activity_web_pay_h5);
    loadingView = findViewById(R.id.loading_view);
    redirectView = findViewById(R.id.rl_redirect_view);
    WebView wvPay = findViewById(R.id.wv_pay);
    WebSettings mWebSettings = wvPay.getSettings();
    mWebSettings.setJavaScriptEnabled(true);
    wvPay.setWebViewClient(
        new WebViewClient() {

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Acts only before the hand-off and while the loading view is already shown, hiding
            // the redirect view for the new page.
            if (!launchedWeixin && loadingView.getVisibility() == View.VISIBLE) {
              loadingView.setVisibility(View.VISIBLE);
              redirectView.setVisibility(View.GONE);
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
              if (url.startsWith("weixin://")) {
                launchedWeixin = true;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                loadingView.setVisibility(View.GONE);
                redirectView.setVisibility(View.VISIBLE);
                return true;
              }
            } catch (Exception e) {
              // startActivity throws when no app handles the scheme; the page is then abandoned
              // with a toast instead of staying on a link it cannot follow.
              ToastUtils.showLong(StringUtils.getString(R.string.micro_game_pay_h5_failed_msg));
              setResult(RESULT_OK);
              finish();
              return false;
            }
            if (!url.contains("https://wx.tenpay.com")) {
              view.loadUrl(url);
            } else {
              Map<String, String> extraHeaders = new HashMap<>(1);
              extraHeaders.put("Referer", "https://service.example");
              view.loadUrl(url, extraHeaders);
            }
            // Returning true stops the WebView from loading the URL itself, since the loadUrl
            // calls above have already started it.
            return true;
          }
        });
    String url = getIntent().getStringExtra("url");
    wvPay.loadUrl(url);
    findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
