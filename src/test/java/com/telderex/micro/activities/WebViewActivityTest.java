/*
 * Opens the web view screen with different Uri schemes and reads back what its WebView loaded. An
 * https Uri is loaded as given, and an intent Uri is never loaded.
 */
package com.telderex.micro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.telderex.micro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds and resumes the screen with the Uri as intent data and isTwoBack set, then returns
     * its WebView.
     */
    private static WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("isTwoBack", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void appointmentPageLoadsWebUrlsOnly() {
        assertEquals("https://127.0.0.1/appointment", shadowOf(open("https://127.0.0.1/appointment")).getLastLoadedUrl());
        // Nothing loaded at all leaves getLastLoadedUrl null.
        assertNull(shadowOf(open("intent://127.0.0.1/appointment")).getLastLoadedUrl());
    }
}
