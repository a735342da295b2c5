/*
 * Declares an Activity subclass that adds nothing to the platform Activity.
 */
package com.netease.dtws.tiktokapi;

import android.app.Activity;

public class TikTokEntryActivity extends Activity {
    public TikTokEntryActivity() {
    }
}
