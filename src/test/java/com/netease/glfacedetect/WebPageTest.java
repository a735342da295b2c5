package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.glfacedetect.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void linksLoadOnceInsideTheCompanionAppOpensAndTheFileInputIsAnswered() {
        GLFaceDetectSDK.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.URL, "https://privacy.facedetect.example/policy.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("https://privacy.facedetect.example/policy.html", shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" gl_Identify/1.1"));

        WebViewClient client = shadowWeb.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://privacy.facedetect.example/next.html"));
        assertEquals("https://privacy.facedetect.example/next.html", shadowWeb.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "neteasegl://open"));
        assertEquals(Uri.parse("neteasegl://open"), shadowOf(activity).getNextStartedActivity().getData());

        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        assertTrue(shadowWeb.getWebChromeClient().onShowFileChooser(web, callback, null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0][0]);

        // Closing the chooser answers the page with no selection.
        assertTrue(shadowWeb.getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen[0]);

        // With a page before it, back returns there instead of closing the screen.
        shadowWeb.setCanGoBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowWeb.getGoBackInvocations());
    }
}
