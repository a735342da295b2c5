/*
 * An Activity subclass with no members beyond its empty constructor.
 */
package com.netease.epay.brick.picpick;

import android.app.Activity;

public class IDTakePhotoActivity extends Activity {
    public IDTakePhotoActivity() {
    }
}
