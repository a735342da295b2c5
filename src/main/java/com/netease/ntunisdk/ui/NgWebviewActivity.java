/*
 * An Activity subclass with nothing beyond the platform Activity's behaviour.
 */
package com.netease.ntunisdk.ui;

import android.app.Activity;

public class NgWebviewActivity extends Activity {
    public NgWebviewActivity() {
    }
}
