/*
 * Injects a bridge script from an app asset into pages and turns JavaScript alert() messages into
 * bridge calls handled by InjectedBridgeApi. On each progress update, BridgeScriptInjector decides
 * whether the current load still needs the script. Injection happens only when
 * Config.checkWhiteList accepts the URL, and the script's sdk_config_template placeholder is
 * replaced with bridgeApi.getSdkConfig(). onJsAlert passes alert messages from whitelisted URLs to
 * bridgeApi.dispatch, so the page talks to native code through alert() rather than an added
 * JavaScript interface. The static isBridgeVersionMatch lets callers check the asset's declared
 * version before using this client.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class WebViewBridgeClient extends AdvancedWebChromeClient {
    private Activity activity;
    private Config config;
    private InjectedBridgeApi bridgeApi;

    protected WebViewBridgeClient(Activity activity, Config config, WebViewJsListener listener) {
        this.activity = activity;
        this.config = config;
        this.bridgeApi = new InjectedBridgeApi(activity, config, listener);
    }

    /**
     * Returns true only when the first asset line containing "version_code" parses as a JSON
     * object whose version_code equals the fixed string below. The scan stops at that first
     * matching line even when the versions differ. A missing asset or a line that is not a
     * complete JSON object is logged and yields false.
     */
    protected static boolean isBridgeVersionMatch(Activity activity) {
        boolean ret = false;
        InputStream bridgeInput = null;
        try {
            bridgeInput = activity.getAssets().open("netease_mpay_webview_js/netease_mpay__bridge.data");
            InputStreamReader bridgeReader = new InputStreamReader(bridgeInput);
            BufferedReader bridgeBufferReader = new BufferedReader(bridgeReader);
            String codeLine;
            while ((codeLine = bridgeBufferReader.readLine()) != null) {
                if (codeLine.contains("version_code")) {
                    JSONObject jsonObject = new JSONObject(codeLine.trim());
                    String version = jsonObject.optString("version_code");
                    if (!TextUtils.isEmpty(version) && TextUtils.equals(version, "1.6.7")) {
                        ret = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            closeBridgeInput(bridgeInput);
        }
        return ret;
    }

    /**
     * Accepts null and logs close errors, so the finally blocks that call it never throw.
     */
    private static void closeBridgeInput(InputStream bridgeInput) {
        if (bridgeInput != null) {
            try {
                bridgeInput.close();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 往页面注入bridge脚本
     *
     * evaluateJavascript方法只能在4.4及以上使用，4.4以下的通过loadUrl方法注入，并且使用“javascript:”前缀
     */
    private class BridgeScriptInjector {
        /**
         * URL seen on the previous progress callback; onProgressChanged also uses it for the
         * whitelist check.
         */
        String lastUrl;
        // 表示是否需要注入，URL变化或进度不超过25时置位，注入后重置
        boolean needsInject = false;

        BridgeScriptInjector() {
            lastUrl = null;
        }

        void injectBridgeScript(WebView webView) {
            // Lines are appended with no separators, so the asset must stay valid as one joined
            // line; a line comment in it would swallow all the code that follows.
            StringBuilder codes = new StringBuilder();
            String codeLine;
            InputStream bridgeInput = null;
            try {
                bridgeInput = activity.getAssets().open("netease_mpay_webview_js/netease_mpay__bridge.data");
                InputStreamReader bridgeReader = new InputStreamReader(bridgeInput);
                BufferedReader bridgeBufferReader = new BufferedReader(bridgeReader);
                while ((codeLine = bridgeBufferReader.readLine()) != null) {
                    if (codeLine.contains("sdk_config_template")) {
                        // Every placeholder on the line is replaced, and getSdkConfig is called
                        // again for each line that has one.
                        codeLine = codeLine.replace("sdk_config_template", bridgeApi.getSdkConfig());
                    }
                    codes.append(codeLine);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                closeBridgeInput(bridgeInput);
            }

            String url = "javascript:" + codes.toString();

            //忽略接口返回的结果，usable on api-level 19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(url, null);
            } else {
                webView.loadUrl(url);
            }
        }

        /**
         * 根据页面进度判断是否需要向webview注入js
         * @param webView 当前webview
         * @param progress 当前加载进度
         * @return 是否需要进行注入
         */
        boolean shouldInjectOnProgress(WebView webView, int progress) {
            // Trace on API 19+: a new URL at progress 10 sets the flag; 60 returns false and keeps
            // it; 100 returns true and clears it; another 100 for the same URL returns false.
            // Below API 19, the first callback above 25 after the flag is set returns true.
            final String url = webView.getUrl();
            if (TextUtils.equals(lastUrl, url) == false) {
                needsInject = true;
                lastUrl = url;
            }

            // Any progress at or below 25 re-arms injection even for an unchanged URL, so a reload
            // of the same page is injected again.
            if (progress <= 25) {
                needsInject = true;
            } else if (needsInject) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    needsInject = false;
                    return true;
                } else if (progress >= 100) {// 4.4及以上在progress达到100时注入
                    needsInject = false;
                    return true;
                }
            }
            return false;
        }
    }

    private BridgeScriptInjector injector = new BridgeScriptInjector();

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert text is treated as a bridge command only from whitelisted URLs. Returning true
        // in both cases means the WebView never shows its own alert dialog; cancel() resolves the
        // page's alert when the command was not dispatched.
        if (config.checkWhiteList(url) && bridgeApi.dispatch(message)) {
            result.confirm();
            return true;
        }
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view == null) {
            return;
        }
        // shouldInjectOnProgress has already cleared its flag when this check fails, so a
        // non-whitelisted page is not injected until the flag is re-armed.
        if (injector.shouldInjectOnProgress(view, newProgress) && config.checkWhiteList(injector.lastUrl)) {
            injector.injectBridgeScript(view);
        }
        super.onProgressChanged(view, newProgress);
    }
}
