/*
 * Shows one login view at a time in the host Activity, creating it lazily through create() and
 * feeding each data item through bind(). An open() made while SdkSupportUtils reports a
 * non-landscape orientation is kept as a pending request, replacing any earlier one. onResume()
 * replays it once the orientation check passes.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkSupportUtils;

public abstract class PageLoader<L extends BaseView, D> {
    private L view;
    private PendingRequest pending;

    private class PendingRequest {
        D data;

        PendingRequest(D data) {
            this.data = data;
        }
    }

    /**
     * Creates and shows the view only on the first call. Later calls reuse the same view and only
     * rebind the new data.
     */
    private void showPage(D data) {
        pending = null;
        if (view == null) {
            view = create();
            view.show();
        }
        bind(view, data);
    }

    public abstract L create();

    public abstract void bind(L view, D data);

    public boolean isShowing(Class<?> viewClass) {
        return view != null && view.getClass().equals(viewClass);
    }

    public void close() {
        if (view != null) {
            view.onRelease();
            view = null;
        }
        pending = null;
    }

    synchronized public void onResume(Activity origin, MpayConfig config) {
        if (pending != null && SdkSupportUtils.isLandscapeOrientation(origin, config)) {
            showPage(pending.data);
        }
    }

    public void open(Activity origin, MpayConfig config, D data) {
        if (origin != null) {
            if (!SdkSupportUtils.isLandscapeOrientation(origin, config)) {
                pending = new PendingRequest(data);
                return;
            }
            showPage(data);
        }
    }
}
