package meltefen;

import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

/**
 * Defers a JS call so that it can be run on another thread.
 */
public class JsMethodRunnable implements Runnable {
    public final WebViewJavascriptBridge.JsHandler handler;
    public final String data;
    public final WebViewJavascriptBridge.JsCallback2 callback;


    public JsMethodRunnable(WebViewJavascriptBridge bridge, WebViewJavascriptBridge.JsHandler handler, String data, WebViewJavascriptBridge.JsCallback2 callback) {
        this.handler = handler;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        ((JsMethodHandler) handler).handle(data, callback);
    }
}
