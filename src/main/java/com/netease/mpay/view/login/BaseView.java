/*
 * Provides the shared base for login screens that draw into a host Activity. It holds the
 * Activity, a data item, a callback listener, a layout resource and an age-tips style, all
 * supplied at construction. Calling show() sets the login theme and layout and wires the shared
 * go-back, close and age-tips controls. Only then does it call the subclass's initViews(), so
 * subclasses can rely on goBackView and closeWindowView having been looked up. Each setup method
 * returns early when the Activity is null.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.widget.SafeClickListener;

public abstract class BaseView<D, L extends PresenterCallback> {

    protected Activity activity;

    protected View goBackView;
    protected View closeWindowView;
    protected ImageView ageTipsIcon;

    protected D data;
    protected L listener;
    protected int layoutId;
    protected AgeTipsWidget.Style uiStyle;

    /**
     * Falls back to AgeTipsWidget.DEFAULT_STYLE when no style is given.
     */
    public BaseView(Activity activity, D data, L listener, int layoutId) {
        this(activity, data, listener, layoutId, AgeTipsWidget.DEFAULT_STYLE);
    }

    public BaseView(Activity activity, D data, L listener, int layoutId, AgeTipsWidget.Style style) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.layoutId = layoutId;
        this.uiStyle = style;
    }

    /**
     * Called at the end of show(), after setContentView, so the layout's views can already be
     * found by id.
     */
    abstract void initViews();

    /**
     * The icon is looked up once and then cached. It is shown with a click handler only when the
     * style is enabled and has non-null tips; otherwise it is hidden. A layout without the icon id
     * leaves it null, and the method then does nothing.
     */
    protected void showAgeTips(final AgeTipsWidget.Style style) {
        if (activity == null) {
            return;
        }
        if (ageTipsIcon == null) {
            ageTipsIcon = activity.findViewById(R.id.netease_mpay__icon_agetips);
        }
        if (ageTipsIcon != null) {
            if (style.enabled && style.tips != null) {
                ageTipsIcon.setVisibility(View.VISIBLE);
                ageTipsIcon.setOnClickListener(
                        new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                if (style.listener != null) {
                                    style.listener.onClick();
                                }
                            }
                        }.enableCustomListener()
                );
                AgeTipsWidget.bindIcon(activity, ageTipsIcon, style);
            } else {
                ageTipsIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only replaces the stored data; nothing on screen is redrawn here.
     */
    public void setData(D data) {
        this.data = data;
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void onRelease() {
    }

    /**
     * Go-back clicks are forwarded to listener.onLoading(), and the listener is not null-checked
     * here.
     */
    protected void setGoBackVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if (goBackView == null) {
            goBackView = activity.findViewById(R.id.netease_mpay__go_back);
        }
        if (goBackView != null) {
            goBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
            goBackView.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            listener.onLoading();
                        }
                    }.enableCustomListener()
            );
        }
    }

    public final void show() {
        if (activity == null) {
            return;
        }
        // The theme is set before setContentView so that the inflated layout picks it up.
        activity.setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
        activity.setContentView(layoutId);
        // Looked up again on every show() because setContentView replaces the view tree, which
        // would leave a reference cached from an earlier layout pointing at detached views.
        goBackView = activity.findViewById(R.id.netease_mpay__go_back);
        setGoBackVisible(true);
        closeWindowView = activity.findViewById(R.id.netease_mpay__close_window);
        if (closeWindowView != null) {
            closeWindowView.setVisibility(View.VISIBLE);
            closeWindowView.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            listener.onDismiss();
                        }
                    }.enableCustomListener()
            );
        }

        // Age tips and go-back are set before initViews(), so a subclass may still override their
        // visibility there.
        showAgeTips(uiStyle);
        initViews();
    }
}
