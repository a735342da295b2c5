/*
 * Shows a payment page in a WebView inside an activity started for a result, with request code 101
 * or 102 depending on which starter is used. Navigation goes through PayWebViewClient. App-scheme
 * URLs are opened by an external app, after which showTip swaps the progress bar for a tip layout,
 * and a tap on the confirm text finishes the activity. Web URLs keep loading in the same WebView.
 */
package com.telderex.msg.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.ToastUtil;
import com.telderex.micro.R;

import java.util.HashMap;
import java.util.Map;

public class PayH5Activity extends Activity implements View.OnClickListener {

    /**
     * The request code is the only thing telling the caller which starter ran; both open the same
     * screen with the same url extra.
     */
    public static final int WECHAT_PAY_REQUEST_CODE = 101;
    public static final int ALI_PAY_REQUEST_CODE = 102;

    public ProgressBar progressBar;
    public LinearLayout tipLayout;
    public WebView webView;

    public static void startWeChatPay(Activity activity, String url) {
        Intent intent = new Intent(activity, PayH5Activity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, WECHAT_PAY_REQUEST_CODE);
    }

    public static void startAliPay(Activity activity, String url) {
        Intent intent = new Intent(activity, PayH5Activity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, ALI_PAY_REQUEST_CODE);
    }

    /**
     * true hides the progress bar and shows the tip, false does the reverse; it is static, so it
     * acts on the activity passed in.
     */
    public static void showTip(PayH5Activity activity, boolean isSuccess) {
        if (isSuccess) {
            activity.progressBar.setVisibility(View.GONE);
            activity.tipLayout.setVisibility(View.VISIBLE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.tipLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it. Results therefore come from the confirm tap,
        // a failed app launch, or the back key, which leaves the default RESULT_CANCELED.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_pay_h5);
        progressBar = findViewById(R.id.pb_pay);
        tipLayout = findViewById(R.id.ll_pay_tip);
        webView = findViewById(R.id.wv_pay);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PayWebViewClient());
        ((TextView) findViewById(R.id.tv_pay_confirm)).setOnClickListener(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
        LogUtil.d("PayH5Activity", "pay url : " + url);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_pay_confirm) {
            // RESULT_OK only says the user confirmed; no payment outcome is attached.
            setResult(RESULT_OK);
            finish();
        }
    }

    public class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("PayH5Activity", "shouldOverrideUrlLoading : " + url);
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    showTip(PayH5Activity.this, true);
                } catch (Exception e) {
                    ToastUtil.show(PayH5Activity.this, R.string.toast_wechat_h5pay_fail, Toast.LENGTH_LONG);
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    showTip(PayH5Activity.this, true);
                } catch (Exception e) {
                    ToastUtil.show(PayH5Activity.this, R.string.toast_alipay_h5pay_fail, Toast.LENGTH_LONG);
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            } else if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<>(1);
                String referer = "https://service.merchant.example";
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            }
            // Any other scheme is swallowed: returning true keeps the WebView from loading it.
            return true;
        }

    }

}
