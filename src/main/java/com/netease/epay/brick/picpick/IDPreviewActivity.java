/*
 * An Activity subclass that adds nothing to the platform Activity class.
 */
package com.netease.epay.brick.picpick;

import android.app.Activity;

public class IDPreviewActivity extends Activity {
    public IDPreviewActivity() {
    }
}
