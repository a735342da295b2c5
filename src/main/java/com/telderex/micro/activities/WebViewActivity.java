/*
 * Shows a web page full screen in a WebView, with a back button and an optional two-press exit.
 * onCreate hides the title and system bars, inflates the layout, configures the WebView and its
 * clients, then reads the IS_TWO_BACK extra. It loads the intent's data URI only if that URI's
 * scheme is http or https. Links clicked inside the page go through mWebViewClient, and the back
 * button and back key share the history and double-press logic. onDestroy empties, clears,
 * detaches and destroys the view.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.ToastUtil;
import com.telderex.micro.R;

public class WebViewActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "WebViewActivity";
    private WebView mWebView;
    private ImageView mBackView;
    private boolean isTwoBack;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long mFirstBackTime;
    /**
     * Intent extra key; when true, leaving needs a second back press within 2000 ms.
     */
    public static final String IS_TWO_BACK = "isTwoBack";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.yike_activity_webview_layout);
        mWebView = findViewById(R.id.webview);
        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        initWebView();
        isTwoBack = getIntent().getBooleanExtra(IS_TWO_BACK, false);

        Uri data = getIntent().getData();
        if (data != null) {
            String valueStr = data.toString();
            Log.d(TAG, "url: " + valueStr);
            if (isWebScheme(data)) {
                mWebView.loadUrl(valueStr);
            }
        }
    }

    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Replaces the current page with a blank one before history and cache are cleared.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * Both branches hide navigation and lay out full screen; from KitKat on, sticky immersive mode
     * lets a swipe show the bars briefly and then hides them again.
     */
    private static int getSystemUiVisibility() {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        return flags;
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // 是否支持javascript，这里开启
        webSettings.setJavaScriptEnabled(true);
        // 开启DOM缓存
        webSettings.setDomStorageEnabled(true);
        // 开启app缓存
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true);//显示原生的缩放控件
        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }


    /**
     * Returning true tells the WebView this client handled the URL. The http:/https: prefix check
     * is case-sensitive, unlike isWebScheme. A URL such as "tel:123" goes to an ACTION_VIEW
     * intent. If no app can handle it, startActivity throws, the exception is printed, and true is
     * still returned so the WebView does not try to load it.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null URL returns false, which lets the WebView handle loading itself.
            if (url == null) return false;
            LogUtil.d(TAG, "shouldOverrideUrlLoading url : " + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }
    };

    /**
     * Progress updates are ignored; each page title only prints a fixed line to standard output.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String s) {
            System.out.println("标题在这里");
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Steps back through page history first and only leaves through onBackPressed when
            // there is no history left.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onBackPressed();
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (isTwoBack) {
            // Example: a press at time 10000 with the stored time 0 gives 10000 > 2000, so the
            // time is stored and a toast is shown. A press at 11500 gives 1500 and finishes the
            // activity, while a press at 12500 gives 2500 and starts a new window.
            if (System.currentTimeMillis() - mFirstBackTime > 2000) {
                mFirstBackTime = System.currentTimeMillis();
                ToastUtil.show(this, R.string.yike_again_click_back_app, Toast.LENGTH_LONG);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }
}
