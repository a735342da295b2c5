package com.privilin.hmcp.business;

import android.graphics.Bitmap;

import com.privilin.hmcp.widgets.AbsIjkVideoView;

/**
 * Takes the stream's last frame (to show while the stream is away).
 */
public class ScreenShotManager {

    private ScreenShotConfig mConfig;

    public void setConfig(ScreenShotConfig config) {
        mConfig = config;
    }

    public Bitmap capture(AbsIjkVideoView view) {
        return view.getShortcut();
    }
}
