/*
 * Hosts login screens and wraps their content according to how the activity was launched. onCreate
 * reads the activity type from the launch intent and sets isDialogMode, and both setContentView
 * overloads read that flag. In dialog mode the content is set directly; otherwise a shared window
 * layout is installed first and the requested content goes inside its content container. Touch
 * events, window attach and detach, and finish are each reported to ActivityMonitor.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.intent.BaseIntentParams;

public class MpayLoginActivity extends BaseActivity {
    /**
     * Set once in onCreate; true only for the exit dialog, native real-name and net test activity
     * types.
     */
    private boolean isDialogMode;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported before normal dispatch, and whether the event was handled still
        // comes from the superclass.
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
        // Reported only after the superclass has finished the activity.
        ActivityMonitor.onActivityFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards use it.
        setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        Intent intent = getIntent();
        ActivityLauncher.ActivityType activityType = BaseIntentParams.getActivityType(intent);
        // If getActivityType yields null, every comparison is false and the activity uses the
        // window layout.
        isDialogMode = (ActivityLauncher.ActivityType.ExitDialogActivity == activityType
                || ActivityLauncher.ActivityType.SetRealnameNativeActivity == activityType
                || ActivityLauncher.ActivityType.NetTestActivity == activityType);
        // The flag is set before this call, so any setContentView call from here on sees the
        // chosen mode.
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
        // The progress dialog layout is always set directly, even when isDialogMode is false.
        if (isDialogMode || R.layout.netease_mpay__login_progress_dialog == layoutResID) {
            super.setContentView(layoutResID);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();

            final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
            // Passing the container as root attaches the inflated layout to it.
            LayoutInflater.from(this).inflate(layoutResID, viewContent);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the layout-id overload, this one makes no exception for the progress dialog.
        if (isDialogMode) {
            super.setContentView(view, params);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();

            final ViewGroup viewContent = findViewById(R.id.netease_mpay__activity_content);
            // Index 0 places the view ahead of any children the window layout already gives the
            // container.
            viewContent.addView(view, 0, params);
        }
    }
}
