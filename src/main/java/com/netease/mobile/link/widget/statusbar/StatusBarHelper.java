/*
 * Pads marked views by the status bar height on one side and later takes that padding back. The
 * record is kept in each view's tag under KEY rather than in the helper, which holds no state, so
 * from just returns a new instance. reset walks the whole window from its decor view, so it finds
 * every view that applyRegions padded in that window.
 */
package com.netease.mobile.link.widget.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.netease.mobile.link.R;

/**
 * Keeps views clear of the status bar in a full-screen window: each region's view is padded by
 * the bar's height on its side (1 left, 2 top, 3 right, 4 bottom); reset removes the padding.
 */
public final class StatusBarHelper {
    private static final int KEY = R.id.link_status_bar_region;

    private StatusBarHelper() {
    }

    public static final class StatusBarRegion {
        final View view;
        final int side;

        public StatusBarRegion(View view, int side) {
            this.view = view;
            this.side = side;
        }
    }

    public static StatusBarHelper from(Activity activity) {
        return new StatusBarHelper();
    }

    private static int barHeight(Activity activity) {
        // The height comes from the platform's status_bar_height dimension; when that is not
        // found, 0 is used and the padding does not change.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    public void applyRegions(Activity activity, Window window, StatusBarRegion[] regions) {
        int bar = barHeight(activity);
        for (StatusBarRegion region : regions) {
            View v = region.view;
            // A view that is already tagged is skipped, so calling applyRegions again never pads
            // it twice. With a 72 px bar, side 2 and top padding 10, the top becomes 82, and reset
            // brings it back to 10.
            if (v == null || v.getTag(KEY) != null) {
                continue;
            }
            v.setTag(KEY, region.side);
            v.setPadding(v.getPaddingLeft() + (region.side == 1 ? bar : 0), v.getPaddingTop() + (region.side == 2 ? bar : 0),
                    v.getPaddingRight() + (region.side == 3 ? bar : 0), v.getPaddingBottom() + (region.side == 4 ? bar : 0));
        }
    }

    public void reset(Activity activity, Window window) {
        int bar = barHeight(activity);
        resetView(window.getDecorView(), bar);
    }

    private static void resetView(View v, int bar) {
        Object side = v.getTag(KEY);
        if (side instanceof Integer) {
            int s = (Integer) side;
            v.setTag(KEY, null);
            v.setPadding(v.getPaddingLeft() - (s == 1 ? bar : 0), v.getPaddingTop() - (s == 2 ? bar : 0),
                    v.getPaddingRight() - (s == 3 ? bar : 0), v.getPaddingBottom() - (s == 4 ? bar : 0));
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                resetView(g.getChildAt(i), bar);
            }
        }
    }
}
