package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * Shows a web page of the wallet (help, agreements, account detail) full screen.
 */
public class WebViewActivity extends SdkActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "showTitle";
    public static final String KEY_CLOSE_ON_BACK = "closeOnBack";
    public static final String KEY_FORM_DATA = "formData";
    private static final String KEY_RESULT_CONTROLLER = "resultController";
    private static final String KEY_RESULT_ON_CLOSE = "resultOnClose";

    protected BaseWebView webView;
    /** A page the server hands over as a self-posting form (extra "postFormData"). */
    protected String postFormData;

    public static void launch(Context context, String url) {
        launch(context, url, true, false);
    }

    public static void launch(Context context, String url, boolean showTitle, boolean closeOnBack) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(intent(context, url, showTitle, closeOnBack));
    }

    /** The bank's own form (HTML) for binding a card, under the bank's name, with its help page. */
    public static void launchForFormData(Context context, String formData, String title, String helpUrl) {
        if (context == null || TextUtils.isEmpty(formData)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_FORM_DATA, formData);
        intent.putExtra(KEY_SHOW_TITLE, true);
        intent.putExtra("title", title);
        intent.putExtra("helpUrl", helpUrl);
        context.startActivity(intent);
    }

    /**
     * The page of a flow that goes on when the page is left: with resultOnClose, leaving it hands
     * "000000" to the running controller named (null: the newest), which then asks the server how
     * the page's step went.
     */
    public static void launch(Context context, String url, String title, boolean showTitle, String helpUrl,
                              boolean closeOnBack, String controllerKey, boolean resultOnClose) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = intent(context, url, showTitle, closeOnBack);
        intent.putExtra("title", title);
        intent.putExtra("helpUrl", helpUrl);
        intent.putExtra(KEY_RESULT_CONTROLLER, controllerKey);
        intent.putExtra(KEY_RESULT_ON_CLOSE, resultOnClose);
        context.startActivity(intent);
    }

    public static void launch(Activity activity, String url, int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivityForResult(intent(activity, url, true, false), requestCode);
    }

    private static Intent intent(Context context, String url, boolean showTitle, boolean closeOnBack) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_TITLE, showTitle);
        intent.putExtra(KEY_CLOSE_ON_BACK, closeOnBack);
        return intent;
    }

    /** A screen that shows its page in a fragment of its own; none by default. */
    public Fragment getFirstFragment() {
        return null;
    }

    /** The user left the page; a flow waiting on it hears of it here. */
    public void handleUserAbort() {
    }

    /** Leaving through back() tells the waiting flow, then closes the page. */
    @Override
    public void back(View v) {
        handleUserAbort();
        finish();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        postFormData = getIntent().getStringExtra("postFormData");
        Fragment first = getFirstFragment();
        if (first != null) {
            LogicUtil.showFragmentInActivity(first, this);
            return;
        }
        webView = new BaseWebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setHyBridConfigs();
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        String form = getIntent().getStringExtra(KEY_FORM_DATA);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(form)) {
            webView.loadDataWithBaseURL(null, form, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // A page that asked for it is left only after the user confirms.
        if (webView != null && webView.isPageClosePrompt()) {
            LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return webView.getPageClosePromptTitle();
                }

                @Override
                public void rightClick() {
                    finish();
                }
            }), this);
            return;
        }
        if (!getIntent().getBooleanExtra(KEY_CLOSE_ON_BACK, false) && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // leaving the page goes through finish, where a flow waiting on the page goes on
            finish();
        }
    }

    @Override
    public void finish() {
        boolean leaving = !isFinishing();
        super.finish();
        if (leaving && getIntent().getBooleanExtra(KEY_RESULT_ON_CLOSE, false)) {
            String key = getIntent().getStringExtra(KEY_RESULT_CONTROLLER);
            BaseController controller = key == null ? ControllerRouter.getTopController() : ControllerRouter.getController(key);
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
