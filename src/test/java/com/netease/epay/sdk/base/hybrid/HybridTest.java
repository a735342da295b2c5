/*
 * Opens WebViewActivity on a local URL and fetches the JavaScript interface it registered under
 * Hybrid.BRIDGE_NAME from the WebView's shadow. The test then calls that interface the way page
 * script would, with a command, its JSON arguments and a callback name. The answer is read from
 * the last JavaScript the WebView evaluated.
 */
package com.netease.epay.sdk.base.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A wallet page calling the SDK through the bridge of its web view. */
@RunWith(RobolectricTestRunner.class)
public class HybridTest {

    /**
     * setup brings the activity to resumed, so its WebView exists and the interface is registered
     * before the bridge is looked up.
     */
    private static WebViewActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.KEY_URL, "http://127.0.0.1/wallet.html");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static Hybrid.Bridge bridge(WebViewActivity page) {
        // The WebView is taken as the first child of the content frame, so these tests depend on
        // the activity placing it there.
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (Hybrid.Bridge) shadowOf(webView).getJavascriptInterface(Hybrid.BRIDGE_NAME);
    }

    @Test
    public void openWebViewCommandOpensThePageAndAnswers() throws Exception {
        WebViewActivity page = page();
        // The arguments are the command name, its JSON parameters and the name of the page
        // function that receives the answer.
        bridge(page).call("openWebView", "{\"url\":\"http://127.0.0.1/help.html\"}", "onDone");
        EpayTestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("http://127.0.0.1/help.html", opened.getStringExtra(WebViewActivity.KEY_URL));
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer calls onDone with a JSON whose code is the string "0" for the command that
        // succeeded.
        assertTrue(js, js.startsWith("onDone(") && js.contains("\"code\":\"0\""));
    }

    @Test
    public void unknownCommandIsAnsweredAsFailed() {
        WebViewActivity page = page();
        bridge(page).call("noSuchCommand", "{}", "onDone");
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        EpayTestSupport.waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        // An unknown command is still answered, with code "3", instead of being ignored.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"code\":\"3\""));
    }
}
