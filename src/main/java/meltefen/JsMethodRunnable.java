/*
 * Bundles a bridge message handler with its data and response callback so that handling can run
 * later on whatever thread executes this Runnable.
 */
package meltefen;

import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class JsMethodRunnable implements Runnable {
    public final WebViewJavascriptBridge.MessageHandler handler;
    public final String data;
    public final WebViewJavascriptBridge.ResponseCallback callback;


    public JsMethodRunnable(WebViewJavascriptBridge bridge, WebViewJavascriptBridge.MessageHandler handler, String data, WebViewJavascriptBridge.ResponseCallback callback) {
        this.handler = handler;
        this.data = data;
        this.callback = callback;
    }

    /**
     * The handler must be a JsMethodHandler; any other MessageHandler makes run throw
     * ClassCastException.
     */
    @Override
    public void run() {
        ((JsMethodHandler) handler).handle(data, callback);
    }
}
