/*
 * Routes JavaScript alert() messages to a JsBridge and injects a bridge script into each page once
 * loading reaches a progress threshold. The constructor turns the host whitelist into one regex
 * that is kept for the client's lifetime. onJsAlert hands each alert text to the bridge and
 * swallows the dialog when the bridge handles it. onProgressChanged uses the shared ProgressState
 * flag so the script is injected once per load. It builds the script from a bundled asset, filling
 * in the config JSON and adding token functions only for whitelisted URLs.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.mobile.link.log.Logger2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理JS与android内部的交互
 */
public class BridgeChromeClient extends WebChromeClient {

    private final BridgeCallback callback;
    private final AssetManager assets;
    private final JsBridge bridge;
    private final String urlPattern;
    /**
     * Holds the per-load injected flag and is mutated only from onProgressChanged, so injection
     * state survives across callbacks.
     */
    private final ProgressState progressState = new ProgressState();

    /**
     * **
     *
     * @param pContext  activity
     * @param pAssets   assets管理器
     * @param pText     配置信息
     * @param pWhites   白名单域名
     * @param pCallback 回调
     */
    protected BridgeChromeClient(final Activity pContext, final AssetManager pAssets,
                                 final BridgeConfig pText, final ArrayList<String> pWhites,
                                 final BridgeCallback pCallback) {
        assets = pAssets;
        bridge = new JsBridge(pContext, pText, pCallback);
        callback = pCallback;
        // A null or empty whitelist leaves urlPattern null, and then no URL counts as whitelisted.
        if (pWhites != null && !pWhites.isEmpty()) {
            final StringBuilder wStringBuilder = new StringBuilder("^(http|https):\\/\\/(");
            int i = 0;

            for (String wWhite : pWhites) {
                // Pattern.quote makes each host match literally, so a dot in a host name is not a
                // regex wildcard.
                wStringBuilder.append(Pattern.quote(wWhite));

                // A separator goes between hosts but not after the last one. For ["a.com","b.org"]
                // the result is ^(http|https):\/\/(\Qa.com\E|\Qb.org\E){1}(?=[:/?#]|$).
                if (i < pWhites.size() - 1) {
                    wStringBuilder.append("|");
                }

                i++;
            }

            // The lookahead requires the host to be followed by a port, path, query, fragment or
            // end of string. So a URL whose host only begins with a listed name, such as
            // a.com.other.org, does not match.
            urlPattern = wStringBuilder.append("){1}(?=[:/?#]|$)").toString();
            Logger2.debug("ChromeClient", ("regex:" + urlPattern));
            return;
        }
        urlPattern = null;
    }

    @Override
    public void onCloseWindow(final WebView pWebView) {
        Logger2.info("ChromeClient", "onCloseWindow:");
    }

    @Override
    public boolean onCreateWindow(final WebView pWebView, final boolean pIsDialog,
                                  final boolean pIsUserGesture, final Message pResultMsg) {
        Logger2.info("ChromeClient", ("onCreateWindow:" + pWebView.getUrl()));
        return super.onCreateWindow(pWebView, pIsDialog, pIsUserGesture, pResultMsg);
    }

    /**
     * 拦截js调用类型的弹窗，交由桥协议处理，处理成功返回true，否则返回false，交由系统处理
     *
     * @param pWebView view
     * @param pUrl     url
     * @param pMsg     msg
     * @param pResult  result
     * @return true/false
     */
    @Override
    public boolean onJsAlert(final WebView pWebView, final String pUrl, final String pMsg,
                             final JsResult pResult) {
        Logger2.debug("ChromeClient", ("onJsAlert : " + "\nurl:" + pUrl + "\nmessage :" + pMsg));
        // Returns true only when the bridge recognised and handled the message text.
        final boolean wHandle = bridge.handleMessage(pMsg);

        if (wHandle) {
            // Confirming the JsResult finishes the alert without a dialog. Returning false instead
            // lets WebView show its default alert.
            pResult.confirm();
            return true;
        }

        return false;
    }

    /**
     * 页面加载进度达到阈值时注入桥接脚本
     *
     * @param pWebView  view
     * @param pProgress 进度，满值是100
     */
    @Override
    public void onProgressChanged(final WebView pWebView, final int pProgress) {
        if (pWebView == null) {
            return;
        }

        boolean wNeedLoad = false;
        final ProgressState wState = progressState;

        // The injection fires on the first callback at or above the threshold, and any lower value
        // re-arms it. With threshold 100, the sequence 10, 100, 100 injects once, and a later 20
        // followed by 100 injects again for the next load.
        if (pProgress >= wState.threshold) {
            if (!wState.loaded) {
                wNeedLoad = true;
                wState.loaded = true;
            }

        } else {
            wState.loaded = false;
        }

        if (wNeedLoad) {
            final String wUrl = pWebView.getUrl();
            boolean wIsWhite = false;

            // A null or empty pattern or URL leaves wIsWhite false. find() with the ^ anchor still
            // has to match from the start of the URL.
            if (!TextUtils.isEmpty(urlPattern) && !TextUtils.isEmpty(wUrl)) {
                // The pattern is compiled again on every injection rather than being cached.
                final Pattern wPattern = Pattern.compile(urlPattern);
                final Matcher wMatcher = wPattern.matcher(wUrl);
                wIsWhite = wMatcher.find();
            }

            final StringBuilder wStringBuilder = new StringBuilder();

            try {
                final InputStream wInput = assets
                        .open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
                final BufferedReader wReader = new BufferedReader(new InputStreamReader(wInput));
                String wLine;

                while ((wLine = wReader.readLine()) != null) {

                    // The placeholder token is replaced by the bridge's config JSON, and the rest
                    // of that line is kept.
                    if (wLine.contains("sdk_config_template")) {
                        wStringBuilder.append(wLine.replace("sdk_config_template",
                                bridge.getConfigJson()));
                    } else if (wLine.contains("//getSDKToken")) {
                        if (wIsWhite) {
                            wStringBuilder.append(
                                    "NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n" +
                                            "        \n" +
                                            "        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n" +
                                            "            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n" +
                                            "        };\n" +
                                            "        \n" +
                                            "        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n" +
                                            "            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n" +
                                            "            alert(JSON.stringify({\n" +
                                            "                        \"method\": \"getSDKToken\"\n" +
                                            "                    }));\n" +
                                            "        };\n");
                        }
                        // 占位行本身不输出，也不追加换行
                        continue;
                    } else {
                        wStringBuilder.append(wLine);
                    }

                    // Every emitted line except the marker line gets a newline, so line structure
                    // matches the asset.
                    wStringBuilder.append("\n");
                }

                wInput.close();
            } catch (final Exception pE) {
                // ignore
                Logger2.error(pE);
            }

            // evaluateJavascript exists from API 19. Older versions run the script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pWebView.evaluateJavascript(wStringBuilder.toString(), null);
                Logger2.debug("ChromeClient",
                        (pWebView.getUrl() + ":load javascript:" + wStringBuilder.toString()));
            } else {
                pWebView.loadUrl("javascript:" + wStringBuilder.toString());
                Logger2.debug("ChromeClient",
                        (pWebView.getUrl() + ":load javascript:" + wStringBuilder.toString()));
            }

        }

        // The base implementation is called on every progress update, whether or not a script was
        // injected.
        super.onProgressChanged(pWebView, pProgress);
    }

    final class ProgressState {

        final int threshold;
        boolean loaded = false;

        ProgressState() {
            // Below API 19 injection starts at 25 percent progress; otherwise it waits for full
            // load at 100.
            threshold = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 25 : 100;
        }

    }

}
