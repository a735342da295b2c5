/*
 * Hosts payment screens and places every requested layout or view inside a payment window layout.
 * It has no dialog mode, so both setContentView overloads always install that layout first and
 * then put the content into its content container. Touch events, window attach and detach, and
 * finish are each reported to ActivityMonitor.
 */
package com.netease.mpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MpayPayActivity extends BaseActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ActivityMonitor.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityMonitor.onActivityFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This theme id is passed straight to setTheme, without the PluginHelper lookup used
        // elsewhere, before super.onCreate builds any views.
        this.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        ActivityMonitor.onWindowDetached();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        ActivityMonitor.onWindowAttached();
        super.onAttachedToWindow();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        // Unlike the other activities, no fixTranslucentStatus call follows here.
        this.setFullScreenLayout();

        final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
        // The requested layout is inflated as a child of the container rather than replacing the
        // window layout.
        LayoutInflater.from(this).inflate(layoutResID, viewContent);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        this.setFullScreenLayout();

        final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
        // Index 0 places the view ahead of any children the window layout already gives the
        // container.
        viewContent.addView(view, 0, params);
    }
}
