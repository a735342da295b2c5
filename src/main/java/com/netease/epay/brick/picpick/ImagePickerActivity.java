/*
 * An Activity subclass that inherits everything from the platform Activity.
 */
package com.netease.epay.brick.picpick;

import android.app.Activity;

public class ImagePickerActivity extends Activity {
    public ImagePickerActivity() {
    }
}
