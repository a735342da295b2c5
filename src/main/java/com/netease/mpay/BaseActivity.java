/*
 * Activity base that hands lifecycle, touch, result and permission events to a controller found in
 * ControllerRegistry, and supplies the page name and properties used for tracking. onCreate must
 * run first, because almost every other method dereferences controller. If no controller matches,
 * a stub controller is installed and the activity finishes at once. If the system is rebuilding
 * from saved state, a toast is shown and the activity finishes. Several hooks ask LoginManager to
 * mark the API available again.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.view.widget.FloatEditorPresenter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

/**
 * Activity的基类。
 */
public class BaseActivity extends PluginActivityProxy implements ITrackerHelper {
    /**
     * Set on a fresh create or when the window gains focus, and cleared in onPause. Configuration
     * changes reach the controller only while it is true.
     */
    private boolean active = false;
    /**
     * Set in onPause and read and reset in onResume, so the registry learns whether the resume
     * followed a pause.
     */
    private boolean paused = false;

    private String pageName;

    private boolean ignored = false;

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    private Map<String, Object> pageProperties;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    protected BaseController2 controller;

    /**
     * Applies the account manager to this context when one is configured. It runs in onCreate,
     * onRestart and onConfigurationChanged.
     */
    private void refreshDelegate() {
        if (ServerConfig.accountManager != null)
            ServerConfig.accountManager.applyToContext(this);
    }

    protected void setFullScreenLayout() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees every touch before keyboard handling, even when the later dispatch
        // throws.
        controller.onTouchEvent(ev);

        boolean result = false;

        final View v = getCurrentFocus();

        // Hides the soft keyboard when a touch lands outside an edit text while some view has
        // focus.
        if (v != null && UiUtils.isTouchOutsideEditText(this, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        try {

            // Exceptions from normal dispatch are logged, and the event is then reported as
            // unhandled (false).
            result = super.dispatchTouchEvent(ev);

        } catch (Exception e) {

            Logger2.logException(e);

        }

        return result;
    }

    public void finish() {

        try {

            super.finish();

            UiUtils.overrideFadeTransition(this);

        } catch (Exception e) {

            Logger2.logException(e);

        }

        // After finishing, restores the API state if it was marked unavailable.
        if (!LoginManager.getInstance().isApiAvailable())
            LoginManager.getInstance().updateApiState(this, true);
    }

    public void fixTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (window != null)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public boolean forceReset() {
        return false;
    }

    @Override
    public String getAppKey() {
        return StatsTracker.getInstance().getAppId();
    }

    @Override
    public String getLibTag() {
        return StatsTracker.getInstance().getChannel();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public PluginHandler getPluginHandler() {
        return PluginHelper.getHandler();
    }

    public boolean isIgnored() {
        return ignored;
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result handler is built from the result code and data, and is passed to the
        // controller together with the raw values.
        controller.onActivityResult(requestCode, resultCode, data, ActivityResultHandler.fromRequestCode(resultCode, data));
    }

    public void onBackPressed() {
        // The controller may consume the back press. Only when it does not does the default back
        // run, with a fade transition.
        if (!controller.onBackPressedHandled()) {
            super.onBackPressed();
            UiUtils.overrideFadeTransition(this);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshDelegate();

        if (active)
            controller.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {

        refreshDelegate();

        ConstsBundleHelper.restoreState(this, savedInstanceState);

        controller = ControllerRegistry.ActivityType.find(this);
        // The stub has no intent arguments. super.onCreate is still called, as Android requires,
        // before the immediate finish.
        if (controller == null) {
            controller = new BaseController2(this) {
                @Override
                protected BaseIntentParams createArgs(final Intent intent) {
                    return null;
                }
            };
            super.onCreate(savedInstanceState);
            super.finish();
        } else {
            // Order matters here: register the controller, build its params from the intent, then
            // pre-create, adjust the window and post-create, all before super.onCreate.
            ControllerRegistry.ActivityType.register(controller);

            controller.params = controller.createArgs(this.getIntent());

            controller.onPreCreate();

            controller.adjustWindow();

            controller.onPostCreate(savedInstanceState);

            super.onCreate(savedInstanceState);

            // Saved state means the activity is being rebuilt, which is refused. Otherwise the
            // activity becomes active, and a failure in controller.onCreate finishes it.
            if (!ConstsBundleHelper.hasSavedState(savedInstanceState)) {

                active = true;

                try {
                    controller.onCreate(savedInstanceState);
                    Logger2.log("onCreate: " + controller.getClass().getSimpleName());
                } catch (Exception e) {
                    super.finish();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.netease_mpay__activity_rebuild, Toast.LENGTH_LONG).show();
                super.finish();
            }
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The controller may supply a view for a tag name. When it returns null, normal inflation
        // is used.
        View view = controller.createView(name, context, attrs);
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

    protected void onDestroy() {

        controller.onDestroy();

        Logger2.log("onDestroy: " + controller.getClass().getSimpleName());

        super.onDestroy();

        if (!LoginManager.getInstance().isApiAvailable())
            LoginManager.getInstance().updateApiState(this, true);
    }

    public void onDetachedFromWindow() {
        controller.onPageHidden();
        super.onDetachedFromWindow();
    }

    protected void onNewIntent(Intent intent) {
        controller.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    protected void onPause() {
        paused = true;
        // Releases the shared floating editor before the controller is paused.
        FloatEditorPresenter.getInstance().release();
        active = false;

        controller.onPause();

        super.onPause();
    }

    protected void onPostResume() {
        super.onPostResume();

        controller.onLoaded();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onRestart() {

        refreshDelegate();

        super.onRestart();

        controller.onReset();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        controller.onRestore(savedInstanceState);
    }

    protected void onResume() {

        super.onResume();

        // Every resume marks the API available and adjusts the window again before the controller
        // is resumed.
        LoginManager.getInstance().updateApiState(this, true);

        controller.adjustWindow();

        controller.onResume();

        // Captured before the reset. A resume after a pause passes true, and the first resume
        // after creation passes false.
        boolean paused = this.paused;

        this.paused = false;

        ControllerRegistry.ActivityType.onResumed(controller, paused);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Constants are saved first, then the controller's state, then the framework's state.
        ConstsBundleHelper.saveState(outState);
        controller.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    protected void onStop() {
        controller.onStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        Logger2.log("onWindowFocusChanged: " + controller.getClass().getSimpleName() + " " + hasFocus);

        // Gaining focus adjusts the window again and makes the activity active. Losing focus is
        // only forwarded to the controller.
        if (hasFocus) {

            controller.adjustWindow();

            active = true;

            LoginManager.getInstance().updateApiState(this, true);
        }

        controller.onFocusChanged(hasFocus);
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }
}
