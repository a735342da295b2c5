/*
 * An Activity subclass with no behaviour beyond the platform Activity's own.
 */
package com.netease.epay.brick.picpick;

import android.app.Activity;

public class IDCropActivity extends Activity {
    public IDCropActivity() {
    }
}
