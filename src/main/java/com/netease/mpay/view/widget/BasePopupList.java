/*
 * Shows a data list in a PopupWindow placed relative to an anchor view, sized from dimension
 * resources so that at most maxVisibleItems rows count toward its height. show inflates the
 * layout, sizes the window through computeHeight, then displays it in one of two ways. It shows it
 * after 100 ms, or, when hideSoftInputWithCallback returns true and its callback fires, on the
 * anchor's next vertical move, which the global layout listener reports through the shared
 * layoutListener field. Each show call rebinds the list through a ListViewHelper adapter that
 * hands rows to onBindItem, and each dismissal posts onDataChanged 100 ms later.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.ListViewHelper;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;

/**
 * 基于{@link ListViewHelper}基础类，增加弹窗功能
 **/

public abstract class BasePopupList<Data> {

    /**
     * Invoked through a Handler 50 ms after the popup is placed, not when a frame is drawn.
     */
    public interface ShowCallback {
        void onShown();
    }

    /**
     * One-shot hook armed by show after the keyboard hides, and fired by the anchor's global
     * layout listener when the anchor's vertical window position changes.
     */
    private interface LayoutChangeListener {
        void onLayoutChanged();
    }

    protected ArrayList<Data> dataList;
    protected ListViewHelper.ListAdapterHolder<Data> adapter;
    protected ListView listView;
    protected View anchorView;
    /**
     * Null except between the keyboard-hidden callback and the next anchor move; the hook clears
     * it after running, so later moves do nothing.
     */
    private LayoutChangeListener layoutListener;
    /**
     * Resolved in show and passed as the vertical offset from the anchor's top edge.
     */
    protected int marginRes;
    /**
     * Resolved in show and passed as the horizontal offset from the anchor's left edge.
     */
    protected int offsetRes;
    /**
     * Zero means no ShadowLayout is looked up, so only the list height is set.
     */
    protected int shadowId;
    protected int itemLayoutRes;
    protected int listViewId;
    protected int itemResId;
    protected int itemDimenRes;
    protected int itemSpacingRes;
    protected int maxVisibleItems;
    protected int widthRes;
    /**
     * Any value of zero or below, as MATCH_PARENT is, makes show derive the width from widthRes
     * instead.
     */
    protected int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Null until the first show builds a window; later shows replace it only when it is not
     * showing.
     */
    protected PopupWindow popupWindow = null;

    public BasePopupList(ArrayList<Data> dataList, @LayoutRes int itemLayoutRes, @IdRes int listViewId,
                         @LayoutRes int itemResId, @DimenRes int itemDimenRes, @DimenRes int itemSpacingRes,
                         int maxVisibleCount, @DimenRes int widthRes, View anchorView, @DimenRes int marginRes) {
        // Uses a zero-space offset and shadowId 0, so the popup starts at the anchor's left edge
        // and no shadow layout is resized.
        this(dataList, itemLayoutRes, listViewId, itemResId, itemDimenRes, itemSpacingRes,
                maxVisibleCount, widthRes, anchorView, R.dimen.netease_mpay__space_0, marginRes, 0);
    }

    public BasePopupList(ArrayList<Data> dataList, @LayoutRes int itemLayoutRes, int listViewId,
                         @LayoutRes int itemResId, @DimenRes int itemDimenRes, @DimenRes int itemSpacingRes,
                         int maxVisibleCount, @DimenRes int widthRes, View anchorView, @DimenRes int offsetRes, @DimenRes int marginRes, @IdRes int shadowId) {
        this.dataList = dataList;
        this.itemLayoutRes = itemLayoutRes;
        this.listViewId = listViewId;
        this.itemResId = itemResId;
        this.itemDimenRes = itemDimenRes;
        this.itemSpacingRes = itemSpacingRes;
        this.maxVisibleItems = maxVisibleCount;
        this.widthRes = widthRes;
        this.anchorView = anchorView;
        // The listener runs on every layout pass of the anchor's tree but acts only when the
        // anchor's y position has changed.
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at 0, so the first pass that finds the anchor at any nonzero y counts as a
            // move.
            private int lastAnchorY = 0;

            private void checkAnchorMoved() {
                int[] anchorLoc = new int[2];
                anchorView.getLocationInWindow(anchorLoc);
                // Example: hiding the keyboard moves the anchor from y 900 to 1400, so an armed
                // layoutListener shows the popup at the new place; a purely horizontal move is
                // ignored.
                if (anchorLoc[1] != lastAnchorY) {
                    lastAnchorY = anchorLoc[1];
                    if (layoutListener != null) {
                        layoutListener.onLayoutChanged();
                    }
                }
            }

            @Override
            public void onGlobalLayout() {
                checkAnchorMoved();
            }
        });
        this.offsetRes = offsetRes;
        this.marginRes = marginRes;
        this.shadowId = shadowId;
    }

    /**
     * Coordinates are the anchor's window location plus the offsets, with top-left gravity so they
     * measure from the window's origin; any exception from showing is logged rather than thrown to
     * the caller.
     */
    private void showAt(int offsetX, int offsetY, final ShowCallback callback) {
        if (popupWindow == null) {
            return;
        }

        try {
            int[] anchorPos = new int[2];
            anchorView.getLocationInWindow(anchorPos);

            popupWindow.setAnimationStyle(R.style.NeteaseMpay_FadeAnimation);
            popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, anchorPos[0] + offsetX, anchorPos[1] + offsetY);

            if (callback != null) {
                // The delay lets the window attach before the callback runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onShown();
                        }
                    }
                }, 50);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Hook called by show right after the new window is built; display is always deferred, so the
     * window is not yet showing when this runs.
     */
    protected void onPopupShown(final Activity activity, PopupWindow popupWindow) {
    }

    /**
     * Counts every item in dataList toward the height and looks up the optional ShadowLayout
     * inside the freshly inflated content.
     */
    protected int computeHeight(Activity activity, View contentView) {
        ShadowLayout layout = shadowId != 0 ? (ShadowLayout) contentView.findViewById(shadowId) : null;

        return measureList(activity, layout, (ListView) contentView.findViewById(listViewId),
                dataList.size(), itemDimenRes, itemSpacingRes, maxVisibleItems);
    }

    /**
     * Caps the row count at maxVisibleItems and sets the list height to the rows plus the gaps
     * between them. With a ShadowLayout it also sets that layout to the list height plus shadow
     * distance and radius and returns it; otherwise it returns the list height. Example: 5 items,
     * max 3, 48 px rows and 8 px spacing give 3*48 + 2*8 = 160, and a shadow of distance 4 and
     * radius 6 makes 170.
     */
    public static int measureList(Activity activity, ShadowLayout shadowLayout, ListView listView,
                                  int itemCount, int itemDimenRes, int itemSpacingRes, int maxVisibleItems) {
        int count = itemCount;
        if (count > maxVisibleItems) {
            count = maxVisibleItems;
        }

        int scaledHeight = 0;
        // Zero items leave the height at 0 instead of the single negative gap that count - 1 would
        // give.
        if (count != 0) {
            scaledHeight = activity.getResources().getDimensionPixelSize(itemDimenRes) * count;
            scaledHeight += (count - 1) * activity.getResources().getDimensionPixelSize(itemSpacingRes);
        }

        ViewGroup.LayoutParams listPams = listView.getLayoutParams();
        listPams.height = scaledHeight;
        listView.setLayoutParams(listPams);

        if (shadowLayout != null) {
            ViewGroup.LayoutParams shadowPams = shadowLayout.getLayoutParams();
            // The float shadow sizes are summed before truncation, so 4.5 + 5.5 adds 10.
            shadowPams.height = scaledHeight + (int) (shadowLayout.getShadowDistance() + shadowLayout.getShadowRadius());
            scaledHeight = shadowPams.height;
            shadowLayout.setLayoutParams(shadowPams);
        }
        return scaledHeight;
    }

    /**
     * Positions at or past the end return null and leave the list unchanged, but the adapter is
     * still notified; a negative position reaches ArrayList.remove, which throws.
     */
    protected Data removeAt(int position) {
        Data data = null;
        if (dataList != null) {
            if (position < dataList.size()) {
                data = dataList.remove(position);
            }
        }

        if (adapter != null && adapter.getAdapter() != null) {
            adapter.getAdapter().notifyDataSetChanged();
        }
        return data;
    }

    /**
     * A position equal to the size appends; larger positions are ignored without error.
     */
    protected void insertAt(Data data, int position) {
        if (dataList != null) {
            if (position <= dataList.size()) {
                dataList.add(position, data);
            }
        }

        if (adapter != null && adapter.getAdapter() != null) {
            adapter.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * With no window showing, a new one is built and its display scheduled; with one already
     * showing, only the adapter is rebuilt against the existing list view.
     */
    public void show(final Activity activity, final ShowCallback callback) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View contentView = LayoutInflater.from(activity).inflate(itemLayoutRes, null);
            int width = popupWidth;
            // Example: popupWidth -1 with widthRes -1 gives WRAP_CONTENT, while a real dimension
            // resource gives its pixel size.
            if (width <= 0) {
                if (widthRes == ViewGroup.LayoutParams.MATCH_PARENT) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    width = activity.getResources().getDimensionPixelSize(widthRes);
                }
            }
            // computeHeight runs before display and also sets the list's layout height inside the
            // content.
            popupWindow = new PopupWindow(contentView, width, computeHeight(activity, contentView));

            // A new window is not outside-touchable, so this call applies the touchable,
            // non-focusable and outside-touchable settings.
            setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Posted 100 ms after every dismissal, whatever caused it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BasePopupList.this.onDataChanged();
                        }
                    }, 100);
                }
            });

            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // With clipping off, the window may extend past the screen edges.
            popupWindow.setClippingEnabled(false);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            final int margin = activity.getResources().getDimensionPixelSize(marginRes);
            final int offset = activity.getResources().getDimensionPixelSize(offsetRes);
            // The result picks the path: true arms layoutListener from the callback, so display
            // waits for the anchor to move after the keyboard goes, while false shows after a
            // fixed 100 ms.
            if (!UiUtils.hideSoftInputWithCallback(activity, new UiUtils.KeyboardCallback() {
                @Override
                public void onHidden() {
                    layoutListener = new LayoutChangeListener() {
                        @Override
                        public void onLayoutChanged() {
                            showAt(offset, margin, callback);
                            // Clearing after showAt makes the hook fire once even though the
                            // layout listener keeps running.
                            layoutListener = null;
                        }
                    };
                }
            })) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAt(offset, margin, callback);
                    }
                }, 100);
            }

            onPopupShown(activity, popupWindow);
            StatsTracker.getInstance().hookPopupWindow(popupWindow);
        }

        // Reached on every call, so a second show while visible replaces the adapter with a new
        // one over the current dataList.
        View contentView = popupWindow.getContentView();
        listView = contentView.findViewById(listViewId);

        ListViewHelper.ItemBinders.ItemBinder<Data> binder = new ListViewHelper.ItemBinders.ItemBinder<Data>() {
            @Override
            public void bindItem(View itemView, Data item, int position) {
                onBindItem(itemView, item, position);
            }
        };

        adapter = new ListViewHelper.ListAdapterHolder<Data>(activity, listView, dataList, itemResId, binder);
    }

    /**
     * Acts only when the value differs from the window's current setting, and refreshes a showing
     * window so the change applies at once.
     */
    public void setOutsideTouchable(boolean touchable) {
        if (popupWindow != null && popupWindow.isOutsideTouchable() != touchable) {
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(touchable);
            if (popupWindow.isShowing()) {
                popupWindow.update();
            }
        }
    }

    /**
     * Returns null for positions past the end or when dataList is null.
     */
    public Data getItem(int position) {
        if (dataList != null && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * The dismissed window is kept for the dismiss listener's work (a list leaving delete mode sets
     * its height); the next show builds a new one.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Called by the adapter's binder for each row view it binds.
     */
    public abstract void onBindItem(View itemView, Data item, int position);

    /**
     * Posted 100 ms after every dismissal of a window built by show.
     */
    public abstract void onDataChanged();
}
