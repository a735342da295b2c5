/*
 * Routes a JavaScript bridge message to a Java method found by reflection, invoking it on the held
 * target with the message data and the response callback.
 */
package meltefen;

import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

import java.io.Serializable;
import java.lang.reflect.Method;

public class JsMethodHandler implements WebViewJavascriptBridge.MessageHandler {
    public final Method method;
    public final Serializable target;

    public JsMethodHandler(WebViewJavascriptBridge bridge, Method method, Serializable target) {
        this.method = method;
        this.target = target;
    }

    @Override
    public void handle(String data, WebViewJavascriptBridge.ResponseCallback callback) {
        try {
            // Each call is logged with the method name and raw data before invoking, so a later
            // failure log can be matched to its input.
            Log.i("WebView", String.format("handle JsMethod: %s(%s)", method.getName(), data), true);
            // The method must accept (String, ResponseCallback). Any exception, including a bad
            // signature, is logged rather than thrown.
            this.method.invoke(target, data, callback);
        } catch (Exception e) {
            Log.e("WebView", String.format("handle JsMethod: %s", method.getName()), e, true);
        }
    }
}
