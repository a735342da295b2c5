/*
 * Drives WebViewJavascriptBridge from both directions inside Robolectric. setUp registers a
 * PageApi on a new WebView. Each test feeds messages through _handleMessageFromJs as if the page
 * had sent them, or calls callHandler as Java would. lastCommand then reads back the javascript:
 * URL the bridge loaded to reach the page. Every test builds its own activity, WebView and bridge.
 */
package com.netease.ccrlsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

import meltefen.RuntimeMethodAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

/**
 * The web pages' JS bridge: page calls reach the Java method of their name, answers go back to
 * the page, and the page's answer to a Java call reaches the Java callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerBridgeTest {

    /** A page API like WebHelper's: methods marked for JS, taking the data and the answer. */
    public static class PageApi implements Serializable {
        /**
         * As the class comment says, this annotation marks getVersion as callable by name from the
         * page. The method answers synchronously through the callback it is given.
         */
        @RuntimeMethodAnnotation
        public void getVersion(String data, WebViewJavascriptBridge.ResponseCallback callback) {
            callback.onResponse("{\"code\":0,\"version\":1}");
        }
    }

    private WebView webView;
    private WebViewJavascriptBridge bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        bridge = new WebViewJavascriptBridge(activity, webView);
        bridge.registerHandler(new PageApi());
    }

    /**
     * The bridge's commands are run on the main looper, so that looper is idled first. The shadow
     * then returns the last URL passed to loadUrl, which is where the bridge's javascript:
     * commands appear.
     */
    private String lastCommand() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aPageCallIsAnsweredByTheMethodOfItsName() {
        // As the tests use them, the arguments are data, response id, response data, callback id
        // and handler name. A page call fills data, callback id and name and leaves both response
        // fields null.
        bridge._handleMessageFromJs("{}", null, null, "js_cb_7", "getVersion");
        String command = lastCommand();
        assertTrue(command, command.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
        // The answer must carry the page's own callback id, so the page can match it, together
        // with the JSON that getVersion produced.
        assertTrue(command, command.contains("js_cb_7") && command.contains("version"));
    }

    @Test
    public void thePageAnswerToAJavaCallGoesToTheJavaCallback() {
        // A one-element array lets the anonymous callback store a value the test can read after
        // the callback returns.
        final String[] answer = {null};
        bridge.callHandler("onCallBack", "{}", new WebViewJavascriptBridge.ResponseCallback() {
            @Override
            public void onResponse(String data) {
                answer[0] = data;
            }
        });
        String sent = lastCommand();
        // The first Java call on this bridge is expected to get the id java_cb_1, and the handler
        // name travels in the same command.
        assertTrue(sent, sent.contains("java_cb_1") && sent.contains("onCallBack"));
        // A response carrying that id and no handler name must route its data to the callback
        // stored by callHandler.
        bridge._handleMessageFromJs(null, "java_cb_1", "{\"code\":0}", null, null);
        assertEquals("{\"code\":0}", answer[0]);
        // Delivering a response loads nothing new into the WebView: the last loaded URL is still
        // the outgoing call.
        assertEquals(sent, lastCommand());
    }

    @Test
    public void aCallToAMethodThePageApiDoesNotHaveIsAnsweredWithAnError() {
        // A name PageApi does not declare must still be answered on the page's callback id, with
        // text containing "not implement", rather than dropped.
        bridge._handleMessageFromJs("{}", null, null, "js_cb_9", "noSuchMethod");
        String command = lastCommand();
        assertTrue(command, command.contains("js_cb_9") && command.contains("not implement"));
    }
}
