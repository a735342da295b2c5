/*
 * Hosts user-center screens and always places their content inside a user-center window layout.
 * onCreate applies the theme and stores the launch intent's activity type before the superclass
 * runs. Each setContentView overload installs the window layout, runs initControl, applies the
 * full-screen and translucent-status adjustments, and then puts the requested content into the
 * content container. Touch events, window attach and detach, and finish are each reported to
 * ActivityMonitor.
 */
package com.netease.mpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.intent.BaseIntentParams;

public class MpayUserCenterActivity extends BaseActivity {
    /**
     * Read from the launch intent in onCreate, before super.onCreate runs.
     */
    private ActivityLauncher.ActivityType activityType;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ActivityMonitor.onTouchEvent(ev);
        // The touch is reported first, and the dispatch result still comes from the superclass.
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
        // The theme is applied before super.onCreate so that views created afterwards use it.
        setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        activityType = BaseIntentParams.getActivityType(getIntent());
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

    private void initControl() {
        findViewById(R.id.netease_mpay__container_view_group);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);
        // Runs after the window layout is set, so its view lookup searches that layout.
        initControl();
        this.setFullScreenLayout();
        fixTranslucentStatus();

        final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
        // Passing the container as root attaches the inflated layout to it.
        LayoutInflater.from(this).inflate(layoutResID, viewContent);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);
        initControl();
        this.setFullScreenLayout();
        fixTranslucentStatus();

        final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
        // Index 0 places the view ahead of any children the window layout already gives the
        // container.
        viewContent.addView(view, 0, params);
    }
}
