/*
 * Shows a non-cancellable dialog that loads the given URL in a WebView sized to part of the screen
 * and closes only through its confirm view. A loading view stays visible until a page finishes,
 * then the WebView is shown.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.ScreenUtils;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.valtetor.cloud.game.R;

public class WebViewDialog extends Dialog {

    public String url;

    public WebViewDialog(Context context, String url) {
        super(context, R.style.error_dialog);
        this.url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);
        // With both cancel paths off, back and outside taps do nothing; the confirm click is the
        // only dismissal.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Width is 73% and height 80% of the screen; for 1920x1080 that gives 1401 by 864, with
        // integer division dropping the fraction.
        int dialogWidth = ScreenUtils.getScreenWidth() * 73 / 100;
        int dialogHeight = (ScreenUtils.getScreenHeight() * 4) / 5;
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(dialogWidth, dialogHeight);
        WebView webView = findViewById(R.id.wv_quit_dialog);
        View tvConfirm = findViewById(R.id.tv_web_view_confirm);
        View loading = findViewById(R.id.fl_progress);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebSettings settings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则os应启用javascript
        settings.setJavaScriptEnabled(true);
        //是否使用过度渲染。true：自适应屏幕大小，false：不使用过度渲染。
        settings.setUseWideViewPort(true);

        //若加载的地址为网络地址
        webView.loadUrl(url);
        //使用WebView加载页面
        webView.setWebViewClient(new WebViewClient() {
            // 设置加载前的函数
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            // 设置结束加载函数
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for each page that finishes, including redirects, so the loading view may
                // hide before the final page appears.
                super.onPageFinished(view, url);
                //加载完成隐藏ProgressBar
                loading.setVisibility(View.GONE);
                //设置加载完成之后webview显示
                webView.setVisibility(View.VISIBLE);
            }
        });
    }
}
