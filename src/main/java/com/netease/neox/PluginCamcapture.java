/*
 * Plugin named "camcapture" that keeps the activity from onCreate and uses it to open HWCamera
 * objects, each bound to a caller-given texture id and kept in a list until destroyCamera closes
 * it. Every other lifecycle callback is empty.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class PluginCamcapture extends PluginBase {

    /**
     * Stays null until onCreate, so openCamera called earlier passes a null context.
     */
    private Activity m_context = null;
    private ArrayList<HWCamera> m_cameras = new ArrayList<HWCamera>();

    @Override
    public void onCreate(Activity activity, Bundle instance) {
        m_context = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onPause(Activity activity){
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus){
    }

    @Override
    public void onRequestPermissionsResult(int reqcode, String[] permissions, int[] grantresult) { }

    @Override
    public String getName() { return "camcapture"; }

    /**
     * A null result means the open failed; such a camera is neither bound nor tracked.
     */
    public HWCamera openCamera(int face_back, int texture_id) {
        HWCamera cam = HWCamera.openCamera(m_context, face_back);
        if (cam != null) {
            cam.bindTexture(texture_id);
            m_cameras.add(cam);
        }
        return cam;
    }

    public void destroyCamera(HWCamera cam) {
        // Null is ignored; a camera not opened here is still closed, and the remove then changes
        // nothing.
        if (cam != null) {
            cam.close();
            m_cameras.remove(cam);
        }
    }
}
