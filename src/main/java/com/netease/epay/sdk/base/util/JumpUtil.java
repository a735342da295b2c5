/*
 * Starts a screen of the given class with optional extras, returning quietly when there is no
 * context, and opens agreement pages in WebViewActivity.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * Opens the SDK's screens and agreement pages.
 */
public class JumpUtil {
    public static void go2Activity(Context context, Class<?> target, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /** An agreement ("service pact") page. */
    public static void gotoServePact(Context context, String title, String url) {
        // The two-argument launch shows the title bar, lets back step through the page's history
        // and ignores a null or empty url.
        WebViewActivity.launch(context, url);
    }
}
