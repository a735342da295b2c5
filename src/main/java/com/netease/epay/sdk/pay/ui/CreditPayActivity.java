/*
 * An Activity subclass adding no behaviour to the platform Activity.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;

public class CreditPayActivity extends Activity {
    public CreditPayActivity() {
    }
}
