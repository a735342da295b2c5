/*
 * Runs a screen built around a WebViewEx. onCreate inflates the given layout, finds the web view
 * by id and registers it with a JS bridge Config, using this object as listener. It then sets up
 * cache, windows, mixed content and downloads, and may show an upgrade prompt. Most bridge
 * callbacks are empty hooks for subclasses; some are final and do nothing, and the pay callbacks
 * turn numeric codes into hook calls. URLs starting with an entry of the external white list open
 * outside the web view, and onPageHidden detaches and destroys the view, leaving webView null.
 */
package com.netease.mpay.widget.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BaseController2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.storage.dao.AccountRepository;
import com.netease.mpay.task.SavePhotoTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.webview.js.Config;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.mpay.widget.webview.js.WebViewExListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseWebView2<T extends BaseIntentParams> extends BaseController2<T> implements WebViewExListener {

    protected WebViewEx webView;
    private int layoutResId;
    private int webViewId;
    private ArrayList<String> whiteList;

    /**
     * Both ids are kept until onCreate, which sets the layout as content and then looks the view
     * up in it, so the id must name a WebViewEx inside that layout.
     */
    public BaseWebView2(FragmentActivity activity, int layoutId, int webViewId) {
        super(activity);
        this.layoutResId = layoutId;
        this.webViewId = webViewId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        UiUtils.clearFullscreen(activity);
        // Read once here; shouldOverrideUrlLoading loops over this list, so onCreate must run
        // before any navigation reaches it.
        whiteList = new CommonConfigStore(activity).getCommonConfig().externalUrlWhiteList;
        activity.setContentView(layoutResId);
        webView = activity.findViewById(webViewId);
        // The last Config argument is chosen by ServerConfig.isAutoLogin: tv when true, games
        // otherwise. The JS white list given here is separate from the external URL list above.
        webView.regist(activity, new Config(SdkSupportUtils.getOrientation(params.getSdkConfig().mScreenOrientation), "a4.8.2", ServerConfig.isDebug, ServerConfig.isAutoLogin ? "tv" : "games")
                .enableUploadFile( 1080)
                .setWhiteList(new CommonConfigStore(activity).getCommonConfig().jsWhiteList),
                this);

        // The folder is named after the package of the runtime class, so subclasses in other
        // packages get their own cache; the limit is 1024*1024*16 = 16,777,216 bytes.
        File cacheDir = new File(activity.getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        webView.getSettings().setAppCacheMaxSize(1024*1024*16);
        webView.getSettings().setAppCachePath(cacheDir.getAbsolutePath());
        webView.getSettings().setAppCacheEnabled(true);
        // With this on, a page that opens a new window reaches onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A download request either opens its URL through UiUtils.openUrl or steps the web view
        // back one page when it has history.
        webView.setDownloadListener(new FileDownloader(activity, new FileDownloader.DownloadCallback() {
            @Override
            public void onUrlRequested(String url) {
                UiUtils.openUrl(activity, url);
            }

            @Override
            public void onBackRequested() {
                goBack();
            }

            private void goBack() {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }));

        // Both branches show the same upgrade message: when needsUpgrade is true the dialog offers
        // upgrade, which calls UpgradeChecker.startUpgrade, and cancel; otherwise only an OK
        // button that does nothing.
        if (UpgradeChecker.needsCheck()) {
            if (UpgradeChecker.needsUpgrade(activity)) {
                final Alerters alerters = new Alerters(activity);
                alerters.createDialog(PluginHelper.getString(activity, R.string.netease_mpay__webview_need_upgrade),
                        PluginHelper.getString(activity, R.string.netease_mpay__upgrade),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UpgradeChecker.startUpgrade(activity);
                            }
                        },
                        PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }, false);
            } else {
                Alerters alerters = new Alerters(activity);
                alerters.showAlertOrCallback(PluginHelper.getString(activity, R.string.netease_mpay__webview_need_upgrade),
                        PluginHelper.getString(activity, R.string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

            }
        }
    }

    @Override
    public final void alert(String msg) {
        getToaster().showAlert(msg, PluginHelper.getString(activity, R.string.netease_mpay__ok));
    }

    @Override
    public void changeNavigationTitle(String title) {
        setActionTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.equals(view.getUrl(), "file:///android_asset/netease_mpay/loading.html") && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
            changeNavigationTitle(title);
        } else {
            changeNavigationTitle("");
        }
    }

    /**
     * These final callbacks ignore their events in every subclass.
     */
    @Override
    public final void onReady() {
    }

    @Override
    public final void onQrcodeLogin(String uuid, String data) {
    }

    @Override
    public final void onUrsMobileLogin(String userData) {
    }

    @Override
    public void onUserLogin(String userData) {

    }

    @Override
    public final void onUserLogout() {

    }

    @Override
    public void closeWindow() {

    }

    @Override
    public void adjustWindow() {

    }

    @Override
    public void setBackButton(boolean show) {

    }

    @Override
    public void onMobileChanged(String d) {

    }

    @Override
    public void onVerifyRelatedMobile() {

    }

    @Override
    public void onVerifyRelatedMobile(String data) {

    }

    @Override
    public void onLogout(String data) {

    }

    /**
     * Targets of onPayRedirect; they do nothing unless a subclass overrides them.
     */
    public void onRedirectRefresh() {

    }

    public void onRedirectToRegister() {

    }

    public void onRedirectToLogin() {

    }

    public void onRedirectToPurchase() {

    }

    @Override
    public final void onPayRedirect(int type) {
        // Codes map as 1 refresh, 2 close, 3 register, 4 login, 5 purchase; any other value does
        // nothing.
        switch (type) {
            case 3:
                onRedirectToRegister();
                break;
            case 4:
                onRedirectToLogin();
                break;
            case 2:
                closeWindow();
                break;
            case 1:
                onRedirectRefresh();
                break;
            case 5:
                onRedirectToPurchase();
                break;
        }
    }

    @Override
    public final void onPayFinished(int resultCode) {
        Logger2.log("WebViewJs: onPayFinished - " + resultCode);
        // Each known code is shifted down by one before reaching onPayResult, so 2 becomes 1;
        // other codes are only logged.
        switch (resultCode) {
            case 1:
                onPayResult(0);
                break;
            case 2:
                onPayResult(1);
                break;
            case 3:
                onPayResult(2);
                break;
        }
    }

    public void onPayResult(int result) {

    }

    @Override
    public void saveImage(String imageUrl) {
        // The task takes game id, channel and SDK config from the intent params; its outcome is
        // reported only through a toast.
        new SavePhotoTask(activity, params.getGameId(), params.getChannel(), params.getSdkConfig(), new SavePhotoTask.SavePhotoListener() {
            @Override
            public void onSuccess() {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__save_photo_album_done));
            }

            @Override
            public void onFailure() {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__save_photo_album_fail));
            }
        }).setUrl(imageUrl).start();
    }

    @Override
    public void onTokenRefresh(String token) {
        // The page hands the new token as {"token": ...}; anything else changes nothing.
        String newToken = null;
        try {
            newToken = new JSONObject(token).optString("token");
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        // Only the account stored for the current channel is updated; with no such account the new
        // token is dropped.
        AccountRepository storage = new AccountStore(activity, params.getGameId()).accounts();
        Account selectedAcc = storage.findAccount(params.getChannel());
        if (selectedAcc != null && !TextUtils.isEmpty(newToken)) {
            selectedAcc.token = newToken;
            storage.save(selectedAcc, params.getChannel(), true);
        }
    }

    @Override
    public void saveToClipboard(String data) {
        ClipboardUtils.copyText(activity, data);
        toast(PluginHelper.getString(activity, R.string.netease_mpay__save_to_clipboard_done));
    }

    @Override
    public void onError(int type) {
    }

    @Override
    public void onYiDunAliveDetect(String data) {

    }

    @Override
    public void onRealnameVerify(String data) {

    }

    @Override
    public void onSignOneStepPay(String data) {

    }

    @Override
    public void onGLFaceDetect(String data) {

    }

    @Override
    public void jumpToMobileChangePage() {

    }

    @Override
    public void onMobileBindRelatedAccount(String data) {

    }

    @Override
    public void onVerify(String data) {

    }

    @Override
    public void onVerifyFailure(String data) {

    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        try {
            // Hands a fresh WebView to the requesting page through the transport in message.obj
            // and sends the message back; returning true tells the framework the window exists. A
            // missing or wrongly typed obj, or any other exception, is logged and false is
            // returned, so no window opens.
            WebView body = new WebView(webView.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
            transport.setWebView(body);
            message.sendToTarget();
            return true;
        } catch (NullPointerException | ClassCastException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Normalises the request to a URL string and delegates to the string overload; a null
        // request or empty URL returns false so the web view loads it itself. Being final,
        // subclasses must override the string version instead.
        String url = "";
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Requests that HttpRequest.fromWebRequest cannot convert get null and load normally; the
        // rest are answered by the shared HTTP stack.
        HttpRequest httpRequest = HttpRequest.fromWebRequest(request);
        if (httpRequest != null) {
            return HttpStackFactory.getStack().interceptRequest(httpRequest);
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger2.log("shouldOverrideUrlLoading: " + url);
        if (TextUtils.isEmpty(url))
            return false;

        for (String uri : whiteList) {
            if (url.startsWith(uri)) {
                Logger2.log("jump to " + uri);
                return UiUtils.openUrl(activity, url);
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return null;  //返回null表示正常请求路线
    }

    @Override
    public final void toast(String msg) {
        super.toast(msg);
    }

    @Override
    public boolean isIgnored() {
        // Calls closeWindow, which does nothing unless overridden, then reports the event as
        // ignored.
        closeWindow();
        return true;
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        if (webView != null) {
            // The view is removed from its parent and cleared of children before destroy, and the
            // field is nulled so a second call does nothing; code reaching webView afterwards
            // finds null.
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
