package com.netease.epay.sdk.base.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.hybrid.handle.ExitSDKHandler;
import com.netease.epay.sdk.base.hybrid.handle.GetDeviceInfoHandler;
import com.netease.epay.sdk.base.hybrid.handle.GetScreenshotHandler;
import com.netease.epay.sdk.base.hybrid.handle.OpenOuterAPPHandler;
import com.netease.epay.sdk.base.hybrid.handle.OpenWebViewHandler;
import com.netease.epay.sdk.base.hybrid.handle.SdkLivenessScanHandler;
import com.netease.epay.sdk.base.hybrid.handle.SetPageClosePromptHandler;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet pages' bridge: a page calls window.EpayJsBridge.call(command, json, callback) and
 * the handler registered for the command runs; its answer goes to the page's callback function.
 */
public class Hybrid {
    public static final String BRIDGE_NAME = "EpayJsBridge";
    private static final Map<String, Class<? extends FinanceHandler>> handlers = new HashMap<>();

    static {
        addHandlerType("exitSDK", ExitSDKHandler.class);
        addHandlerType("getDeviceInfo", GetDeviceInfoHandler.class);
        addHandlerType("getScreenshot", GetScreenshotHandler.class);
        addHandlerType("openOuterAPP", OpenOuterAPPHandler.class);
        addHandlerType("openWebView", OpenWebViewHandler.class);
        addHandlerType("sdkLivenessScan", SdkLivenessScanHandler.class);
        addHandlerType("setPageClosePrompt", SetPageClosePromptHandler.class);
        addHandlerType("verify", sdk.internal.VerifyJsHandler.class);
        addHandlerType("ccbPay", app.pay.CcbPayHandler.class);
        addHandlerType("payResult", app.pay.PayResultHandler2.class);
    }

    /** The handler for a command; a later registration of the command replaces the earlier. */
    public static synchronized void addHandlerType(String command, Class<? extends FinanceHandler> handler) {
        handlers.put(command, handler);
    }

    /** Runs the command's handler; an unknown command or bad JSON is answered with code 3. */
    @SuppressWarnings("unchecked")
    public static void handle(WebView webView, Context context, String command, String json, JsCallback callback) {
        Class<? extends FinanceHandler> cls;
        synchronized (Hybrid.class) {
            cls = handlers.get(command);
        }
        try {
            if (cls == null) {
                callback.confirm(FinanceRep.createRep(3, command));
                return;
            }
            FinanceHandler<?> handler = cls.newInstance();
            handler.handle(webView, context, command, json == null || json.isEmpty() ? null : new JSONObject(json), callback);
        } catch (JSONException | ReflectiveOperationException e) {
            ExceptionUtil.handleException(e, "EP0120");
            callback.confirm(FinanceRep.createRep(3, command));
        }
    }

    /** Lets the pages of the web view call the bridge. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public static void install(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(webView), BRIDGE_NAME);
    }

    /** What the page sees as window.EpayJsBridge. */
    public static class Bridge {
        private final WebView webView;

        Bridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void call(final String command, final String json, final String callbackName) {
            webView.post(() -> handle(webView, webView.getContext(), command, json,
                    rep -> webView.evaluateJavascript(callbackName + "(" + rep.toJSON() + ")", null)));
        }
    }

    private WebView installedOn;

    /**
     * The pages that cannot reach the bridge object call it through a JS prompt whose message is
     * the bridge's name and whose value is {"command", "data", "callback"}; other prompts are not
     * the bridge's.
     */
    public boolean handlePrompt(final WebView webView, String message, String defaultValue, android.webkit.JsPromptResult result) {
        if (!BRIDGE_NAME.equals(message)) {
            return false;
        }
        JSONObject call;
        try {
            call = new JSONObject(defaultValue);
        } catch (JSONException | NullPointerException e) {
            result.cancel();
            return true;
        }
        final String callbackName = call.optString("callback");
        JSONObject data = call.optJSONObject("data");
        handle(webView, webView.getContext(), call.optString("command"), data == null ? null : data.toString(),
                rep -> webView.evaluateJavascript(callbackName + "(" + rep.toJSON() + ")", null));
        result.confirm("");
        return true;
    }

    /** Puts the bridge on the page's web view once the page has started loading. */
    public void initJSBridge(WebView webView, int progress) {
        if (installedOn != webView && progress > 0) {
            install(webView);
            installedOn = webView;
        }
    }
}
