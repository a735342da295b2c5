/*
 * Base for each login page. It holds the activity, an inflated root view, the page's init data and
 * its callbacks, and builds the UI only on the first show(). That first show() runs render() once.
 * Later show() calls and onResume() call refreshOnResume() instead, which subclasses may override.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.UiUtils;

public abstract class BaseLoginView<InitData, ViewInterface extends LoginErrorListener> {
    protected Activity activity;

    protected View rootView;
    protected InitData initData;
    protected ViewInterface callbacks;

    private boolean firstShow;

    protected BaseLoginView(Activity activity, View rootView, InitData initData, ViewInterface callbacks) {
        this.activity = activity;
        // The passed view goes through UiUtils.inflateViewStub and rootView keeps the result;
        // hide() and show() do nothing when it is null.
        this.rootView = UiUtils.inflateViewStub(activity, rootView);
        this.initData = initData;
        this.callbacks = callbacks;
        this.firstShow = true;
    }

    abstract void render();

    /**
     * render() does not run again after the first show(), so replacing data later has no visible
     * effect unless a subclass reads initData in refreshOnResume().
     */
    public void setInitData(InitData data) {
        initData = data;
    }

    public void hide() {
        if (null != rootView) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (null == rootView) {
            return;
        }
        // firstShow is cleared only after render() returns, so render() runs once per instance.
        if (firstShow) {
            render();
            firstShow = false;
        } else {
            refreshOnResume();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        refreshOnResume();
    }

    protected void refreshOnResume() {
        Logger2.log("refreshOnResume " + getClass().getSimpleName());
    }

    public Activity getActivity() {
        return activity;
    }
}
