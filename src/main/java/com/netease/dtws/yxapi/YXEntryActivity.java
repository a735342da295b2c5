package com.netease.dtws.yxapi;

import android.app.Activity;

/**
 * Body is empty; nothing here handles the intent that launches this activity.
 */
public class YXEntryActivity extends Activity {
    public YXEntryActivity() {
    }
}
