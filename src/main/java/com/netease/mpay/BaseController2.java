/*
 * Base class for page controllers that a hosting activity drives through lifecycle and input
 * callbacks. Almost every hook is an empty default, so a subclass overrides only the ones it
 * needs. createArgs is the one required override. The controller holds the activity, a page title,
 * a params object of the same type createArgs returns, and an alert helper that is made on first
 * use. Page name and ignore state are passed on only when the activity is a BaseActivity; with any
 * other activity they are dropped.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.UiUtils;

/**
 * T is the intent-params type for one page; the subclass fixes it, and createArgs must build it
 * from an Intent.
 */
abstract public class BaseController2<T extends BaseIntentParams> {
    public FragmentActivity activity;
    protected String pageTitle;
    /**
     * showDialog is the only reader here; while this is null, showDialog does nothing.
     */
    protected T params;
    private Alerters toaster;

    public BaseController2(FragmentActivity activity) {
        this.activity = activity;
        this.pageTitle = "";
    }

    public View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler sourceOfCallback) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onTouchEvent(MotionEvent ev) {
    }


    public void onFocusChanged(boolean hasFocus) {

    }


    /**
     * Builds the page's params from the launching Intent; CheckStandController returns a
     * CallbackPaymentSource here.
     */
    protected abstract T createArgs(Intent intent);


    public void onSaveInstanceState(Bundle outState) {
    }

    public void setActionTitle(String title) {
        // pageTitle is set before the action-bar lookup, so the stored title changes even on
        // layouts without an action bar; null becomes "", matching the constructor, so pageTitle
        // never holds null.
        this.pageTitle = title == null ? "" : title;
        View actionBar = activity.findViewById(R.id.netease_mpay__actionbar);
        // Layouts without the action bar skip the title view update entirely.
        if (actionBar == null) return;
        TextView titleView = activity.findViewById(R.id.netease_mpay__action_title);
        titleView.setText(pageTitle);
    }

    public void setActivityIgnored(boolean ignored) {
        // For any activity that is not a BaseActivity the flag is silently dropped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setIgnored(ignored);
        }
    }

    public void onRestore(Bundle savedInstanceState) {

    }

    public void onNewIntent(Intent newIntent) {

    }

    public void setPageName(String pageName) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPageName(pageName);
        }
    }

    public void onResume() {
    }

    /**
     * Runs once the params are read, before the activity's own onCreate.
     */
    public void onPreCreate() {
    }

    public void onPostCreate(Bundle savedInstanceState) {

    }

    public boolean onBackPressedHandled() {
        return false;
    }

    /**
     * 展示dialog出来
     */
    public void showDialog() {
        // Reading params into a local means the null check and the config read below use the same
        // reference.
        T argsTemp = params;
        // With no params or no config, orientation is left as the activity already has it.
        if (null == argsTemp || argsTemp.getConfig() == null) {
            return;
        }
        MpayConfig config = argsTemp.getConfig();
        SdkSupportUtils.applyOrientation(activity, config);
    }

    /**
     * 窗口大小调整
     */
    public void adjustWindow() {
        SdkSupportUtils.applyWindowStyle(activity, activity.getWindow());
    }

    protected Alerters getToaster() {
        // The Alerters is created on the first toast and reused afterwards, so every toast from
        // this controller goes through one instance.
        if (toaster == null) {
            toaster = new Alerters(activity);
        }
        return toaster;
    }

    public void onStart() {
    }

    protected void onReset() {

    }

    public void onStop() {

    }

    public void onPause() {
    }

    public void onDestroy() {

    }

    public void onLoaded() {

    }

    public void onRefresh() {

    }

    public boolean isNetworkAvailable() {
        return UiUtils.isActivityAlive(activity);
    }

    public boolean isBackKeyEnabled() {
        return false;
    }

    public boolean isIgnored() {
        return false;
    }

    public View getActionBar() {
        return activity.findViewById(R.id.netease_mpay__actionbar);
    }

    public void onPageReady() {

    }

    public void onPageHidden() {

    }

    protected void toast(String message) {
        getToaster().showAlerter(message);
    }

    public String getPageName() {
        // Returns null when the activity is not a BaseActivity, so callers must allow a null page
        // name.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getPageName();
        }
        return null;
    }

}
