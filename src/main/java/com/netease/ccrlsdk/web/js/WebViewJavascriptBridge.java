/*
 * Passes messages both ways between Java and the JavaScript running in a WebView. Java-to-JS calls
 * from send and callHandler go through _sendData, which may store a ResponseCallback under a
 * generated id. _dispatchMessage then serializes the message to JSON, escapes it and runs
 * WebViewJavascriptBridge._handleMessageFromJava on the UI thread. JS-to-Java calls arrive in
 * _handleMessageFromJs and either complete a stored callback or run a handler registered by
 * reflection. A handler's reply returns through PendingCallback and _callbackJs. The injected
 * script from loadWebViewJavascriptBridgeJs is what calls in under the exposed name.
 * setDestroy(true) empties both maps and drops the WebView and Activity.
 */
package com.netease.ccrlsdk.web.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import meltefen.JsMethodHandler;
import meltefen.JsMethodRunnable;
import meltefen.RuntimeMethodAnnotation;
import meltefen.StringUtils2;
import meltefen.WebViewLoadUrlTask;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJavascriptBridge implements Serializable {

    public static final long serialVersionUID = 2683661680130950970L;

    public boolean isDestroy = false;

    public Activity mContext;

    public WebView mWebView;
    public Map<String, MessageHandler> _messageHandlers;
    public Map<String, ResponseCallback> _responseCallbacks;
    /**
     * Incremented before use, so the first callback id is "java_cb_1".
     */
    public long _uniqueId;
    public long shareCallBackKey;
    

    public WebViewJavascriptBridge(Activity context, WebView webView) {
        mContext = context;
        mWebView = webView;
        _messageHandlers = Collections.synchronizedMap(new HashMap<String, MessageHandler>());
        _responseCallbacks = Collections.synchronizedMap(new HashMap<String, ResponseCallback>());
        _uniqueId = 0L;
        // JavaScript is enabled and this object is exposed as _WebViewJavascriptBridge, the name
        // through which page script calls _handleMessageFromJs.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, ResponseCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    /**
     * A null handlerName (the send overloads) leaves the handlerName key out of the message.
     */
    public void callHandler(String handlerName, String data, ResponseCallback responseCallback) {
        _sendData(data, responseCallback, handlerName);
    }

    public boolean isDestroy() {
        return this.isDestroy;
    }

    /**
     * After destroy, stored callbacks are dropped unanswered. loadWebViewJavascriptBridgeJs also
     * returns early because mContext is null.
     */
    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
        if (isDestroy) {
            if (null != _messageHandlers) {
                _messageHandlers.clear();
            }
            if (null != _responseCallbacks) {
                _responseCallbacks.clear();
            }
            mWebView = null;
            mContext = null;
        }
    }

    @JavascriptInterface
    public void _handleMessageFromJs(String message,
                                     String responseId,
                                     String responseData,
                                     String callbackId,
                                     final String handlerName) {
        // A responseId means JS is answering an earlier Java call. The callback is removed, so it
        // fires at most once, and an unknown id is ignored.
        if (null != responseId) {
            ResponseCallback responseCallback = _responseCallbacks.remove(responseId);
            if (null != responseCallback) {
                responseCallback.onResponse(responseData);
            }
        } else {
            // Wraps the JS callbackId, which may be null, so that any reply is routed back as that
            // message's responseId.
            PendingCallback pcb = new PendingCallback(callbackId);
            MessageHandler handler = null;
            if (null != handlerName) {
                handler = _messageHandlers.get(handlerName);
            }
            // A null name or an unregistered one answers JS immediately with WebHelper's error
            // result for "not implement".
            if (null == handler) {
                Log.i("WebView", "WVJB Warning: No handler for " + handlerName, false);
                Log.e("WebView", String.format("handlername is not null but handler object not exists due to js invoke client api not implement:"
                        + "\ndata:%s"
                        + "\nresponseId:%s"
                        + "\nresponseData:%s"
                        + "\ncallbackId:%s"
                        + "\nhandlerName:%s",
                        message, responseId, responseData, callbackId, handlerName), true);
                pcb.onResponse(WebHelper.getErrorResult("not implement"));
                return;
            } else {
                try {
                    // The handler runs later on the UI thread. This catch only covers the posting
                    // call, not what the handler throws while running.
                    mContext.runOnUiThread(new JsMethodRunnable(this, handler, message, pcb));
                } catch (Exception exception) {
                    Log.i("WebView", StringUtils2.newBuilder("WebViewJavascriptBridge: WARNING: java handler threw. ").append(exception.getMessage()).toString(), false);
                }
            }
        }
    }

    /**
     * responseData must be JSON object text. For example, '{"code":0}' is nested as an object
     * under responseData. Any other text throws JSONException and JS gets no reply.
     */
    private void _callbackJs(String callbackId, String responseData) {
        try {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("responseId", callbackId);
            JSONObject jsonObject = new JSONObject(responseData);
            m.put("responseData", jsonObject);
            _dispatchMessage(m);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void loadWebViewJavascriptBridgeJs(WebView webView) {
        if (mContext == null) {
            return;
        }
        // Reads the whole raw script resource and injects it as a javascript: URL into the given
        // WebView.
        String js = convertStreamToString(mContext.getResources().openRawResource(R.raw.ccrlsdk_webviewjavascriptbridge));
        WebHelper.webViewLoadUrl(webView,"javascript:" + js);
    }

    /**
     * 调用android sdk 通知js
     */
    private void _dispatchMessage(Map<String, Object> message) {
        // For example, {"data":"hi","callbackId":"java_cb_1"} is escaped and placed inside a
        // single-quoted JS string literal in the command below.
        String json = (new JSONObject(message)).toString();
        Log.i("WebView", "sending:" + json, false);
        json = doubleEscapeString(json);
        final String finalJson = json;
        String javascriptCommand = String.format(
                        "javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');",
                        finalJson
        );
        //执行WebViewJavascriptBridge._handleMessageFromJava()方法
        if(null!=mContext&&mContext.isFinishing()==true) return;
        // Reached unless the activity is finishing. The actual load happens on the UI thread
        // through WebViewLoadUrlTask.
        try{
            mContext.runOnUiThread(new WebViewLoadUrlTask(this,javascriptCommand));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backslashes are doubled first so the backslashes added by later replacements are not doubled
     * again. Quotes are escaped so the text survives the single-quoted literal, and newlines,
     * returns and form feeds so it stays on one line. For example, {"a":"x"} becomes
     * {\"a\":\"x\"}, which JS decodes back to the original JSON.
     */
    private String doubleEscapeString(String javascript) {
        String result;
        result = javascript.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("\'", "\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");
        return result;
    }

    public static String convertStreamToString(InputStream is) {
        String s = "";
        try {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // stream. An empty stream leaves s as "".
            Scanner scanner = (new Scanner(is, "UTF-8")).useDelimiter("\\A");
            if (scanner.hasNext()) {
                s = scanner.next();
            }
            scanner.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /** Receives the answer of a call: JS's answer to a Java call, or a Java handler's to JS. */
    public interface ResponseCallback {
        void onResponse(String data);
    }

    /** Handles a call JS makes under the handler's name. */
    public interface MessageHandler {
        void handle(String data, ResponseCallback callback);
    }

    /**
     * A later registration under the same name replaces the earlier handler.
     */
    private void registerHandler(String handlerName, MessageHandler handler) {
        _messageHandlers.put(handlerName, handler);
    }

    /**
     * 通过反射处理js调用事件。Js发起调用后，查找相应的方法。
     */
    public void registerHandler(Serializable jsMethodAgentable) {
        // getMethods returns all public methods, inherited ones included, and each annotated one
        // is registered under its bare name. Overloads therefore share one entry, and the last one
        // in the array wins. An exception is logged and stops the loop, leaving later methods
        // unregistered.
        try {
            Class<?> clazz = jsMethodAgentable.getClass();
            Method[] methods = clazz.getMethods();
            for (int i = 0; methods != null && i < methods.length; i++) {
                Method method = methods[i];
                if (null != method && method.getAnnotation(RuntimeMethodAnnotation.class) != null) { // only process these method annotation by @RuntimeMethodAnnotation
                    method.setAccessible(true);
                    String jsMethodName = method.getName();
                    Log.i("WebView", String.format("register JsMethod: %s", jsMethodName), true);
                    registerHandler(jsMethodName, new JsMethodHandler(this, method, jsMethodAgentable));
                }
            }
        } catch (Exception e) {
            Log.e("WebView", "register JsMethod", e, true);
        }
    }

    /**
     * A callback id is created and stored only when a responseCallback is given, so JS is asked to
     * reply only in that case.
     */
    private void _sendData(String data, ResponseCallback responseCallback, String handlerName) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("data", data);
        if (responseCallback != null) {
            _uniqueId += 1L;
            String callbackId = StringUtils2.newBuilder("java_cb_").append(_uniqueId).toString();
            _responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    /**
     * Holds the JS callbackId so a Java handler's answer goes back to JS through _callbackJs as
     * the matching responseId.
     */
    class PendingCallback implements ResponseCallback {

        public final String callbackId;

        public PendingCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResponse(String responseDataString) {
            _callbackJs(callbackId, responseDataString);
        }
    }
}
