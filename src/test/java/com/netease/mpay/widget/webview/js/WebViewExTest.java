package com.netease.mpay.widget.webview.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebViewExTest {

    @Test
    public void aWhitelistedPagesBridgeCallReachesTheScreenAndNoOtherPagesDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        WebViewExListener screen = (WebViewExListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewExListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        WebViewEx view = new WebViewEx(activity);
        ArrayList<String> pages = new ArrayList<>();
        pages.add("web.example");
        view.regist(activity, new Config(false, "a4.8.2", false, "games").setWhiteList(pages), screen);
        WebChromeClient chrome = Shadows.shadowOf(view).getWebChromeClient();

        assertTrue(chrome.onJsAlert(view, "https://web.example/realname",
                "{\"method\":\"onRealnameVerify\",\"arg1\":\"{\\\"updated\\\":true}\"}", result()));
        assertTrue(chrome.onJsAlert(view, "https://web.example/realname", "{\"method\":\"onPayFinished\",\"arg1\":\"2\"}", result()));
        assertTrue(chrome.onJsAlert(view, "https://web.example.com/realname", "{\"method\":\"closeWindow\"}", result()));
        assertTrue(chrome.onJsAlert(view, "https://web.example/realname", "plain alert", result()));

        assertEquals(Arrays.asList("onRealnameVerify[{\"updated\":true}]", "onPayFinished[2]"), calls);
    }

    private static JsResult result() {
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }
}
