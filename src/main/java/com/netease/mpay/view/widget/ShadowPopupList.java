/*
 * Sizes a popup list and its ShadowLayout wrapper from dimension resources. When a height config
 * is given, the last data item is a pinned row, sized by its own dimension. Two extra views are
 * shown when the popup is expanded. Once the popup is shown, both views are looked up in the
 * content view and hidden, and the first is handed to onHeaderBound. removeItemAt, popLastItem and
 * appendItem change the data through the base class, then reset the height via computeListHeight,
 * which writes the list and shadow layout params. The shared pinned and expanded flags decide
 * whether the pinned row and the top and bottom padding count toward that height.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;

/**
 * 基于{@link BasePopupList}，带有阴影背景，并且分别处理了上下空白区域的交互
 **/

public abstract class ShadowPopupList<Data> extends BasePopupList<Data> {

    /**
     * Found by ItemSpacing.paddingStartRes once the popup is shown; setExpanded always gives it
     * and collapseView the same visibility.
     */
    private View expandView;
    private View collapseView;
    private ItemSpacing paddingConfig;
    /**
     * True while the last data item is the pinned row; starts true only when a height config is
     * passed, set by appendItem and cleared by popLastItem.
     */
    private boolean pinned;
    private ItemHeightConfig heightConfig;
    /**
     * Last state applied by setExpanded; while true, the top and bottom padding are counted in the
     * popup height.
     */
    private boolean expanded;

    public ShadowPopupList(ArrayList<Data> dataList, @LayoutRes int itemLayoutRes, @IdRes int listViewId,
                           @LayoutRes int itemResId, @DimenRes int itemDimenRes, @DimenRes int itemSpacingRes,
                           int maxVisibleCount, @DimenRes int widthRes, ItemHeightConfig heightConfig,
                           ItemSpacing paddingConfig, View anchorView,
                           @DimenRes int offsetRes, @DimenRes int marginRes, @IdRes int shadowId) {
        super(dataList, itemLayoutRes, listViewId, itemResId, itemDimenRes, itemSpacingRes,
                maxVisibleCount, widthRes, anchorView, offsetRes, marginRes, shadowId);
        this.heightConfig = heightConfig;
        this.paddingConfig = paddingConfig;
        this.pinned = heightConfig != null;
    }

    @Override
    protected void onPopupShown(final Activity activity, PopupWindow popupWindow) {
        // Without a padding config there are no extra views to look up, so onHeaderBound is not
        // called.
        if (this.paddingConfig == null) {
            return;
        }

        expandView = popupWindow.getContentView().findViewById(this.paddingConfig.paddingStartRes);
        collapseView = popupWindow.getContentView().findViewById(this.paddingConfig.paddingEndRes);

        // expanded starts false, so this only hides both views and leaves the height as computed.
        setExpanded(activity, false);
        onHeaderBound(expandView);
    }

    public abstract void onHeaderBound(View headerView);

    @Override
    protected int computeHeight(Activity activity, View contentView) {
        // A zero shadowId means there is no shadow wrapper, so only the list is sized.
        ShadowLayout layout = shadowId != 0 ? (ShadowLayout) contentView.findViewById(shadowId) : null;

        // The first sizing counts the last item as the pinned row and leaves padding out, matching
        // the collapsed state that onPopupShown applies.
        return computeListHeight(activity, layout, (ListView) contentView.findViewById(listViewId),
                dataList.size(), itemDimenRes, heightConfig.heightRes, true, paddingConfig.paddingTopRes,
                paddingConfig.paddingBottomRes, false, itemSpacingRes, maxVisibleItems);
    }

    public Data removeItemAt(Activity activity, int position) {
        // the pinned last item is not counted as removable
        int count;
        if (pinned) {
            count = getItemCount() - 1;
        } else {
            count = getItemCount();
        }

        Data data = null;
        // Positions at or past count return null; e.g. with 4 items and a pinned row, count is 3,
        // so position 3, the pinned row, is never removed here.
        if (position < count) {
            data = super.removeAt(position);
        }

        // count is taken before removal. With a limit of 5, count 6 leaves 5 rows, so the height
        // is unchanged and not recomputed, while count 5 leaves 4 rows and the popup shrinks.
        if (data != null && count <= maxVisibleItems) {
            ShadowLayout layout = shadowId != 0 ? (ShadowLayout) popupWindow.getContentView().findViewById(shadowId) : null;

            final int height = computeListHeight(activity, layout, listView,
                    dataList.size(), itemDimenRes, heightConfig.heightRes, pinned, paddingConfig.paddingTopRes,
                    paddingConfig.paddingBottomRes, expanded, itemSpacingRes, maxVisibleItems);
            popupWindow.setHeight(height);

            //高度变化后，手动处理PopWindow外的点击
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow.isOutsideTouchable() && event != null && event.getAction() == MotionEvent.ACTION_DOWN
                            && event.getY() > height) {
                        dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return data;
    }

    private void setExpanded(Activity activity, boolean expand) {
        if (expandView != null) {
            expandView.setVisibility(expand ? View.VISIBLE : View.GONE);
        }

        if (collapseView != null) {
            collapseView.setVisibility(expand ? View.VISIBLE : View.GONE);
        }

        // The height is recomputed only when the state changes; while expanded, the last item is
        // sized as an ordinary row and the padding is added.
        if (this.expanded != expand) {
            ShadowLayout shadow2 = shadowId != 0 ? (ShadowLayout) popupWindow.getContentView().findViewById(shadowId) : null;
            int height = computeListHeight(activity, shadow2, listView,
                    dataList.size(), itemDimenRes, heightConfig.heightRes, pinned && !expand, paddingConfig.paddingTopRes,
                    paddingConfig.paddingBottomRes, expand, itemSpacingRes, maxVisibleItems);

            popupWindow.setHeight(height);
        }
        expanded = expand;
    }

    public Data popLastItem(Activity activity, boolean expand) {
        Data data = null;
        // The last item is removed only if it is pinned, otherwise null is returned; either way
        // the flag ends false and the expand state is applied.
        if (pinned) {
            data = super.removeAt(getItemCount() - 1);
        }

        pinned = false;
        setExpanded(activity, expand);
        return data;
    }

    public void appendItem(Activity activity, Data data, boolean expand) {
        // When a row is already pinned, the given data is not inserted, yet the expand state is
        // still applied.
        if (!pinned) {
            super.insertAt(data, getItemCount());
        }

        pinned = true;
        setExpanded(activity, expand);
    }

    private int computeListHeight(Activity activity, ShadowLayout shadowLayout, ListView listView,
                                  int dataCount, int itemDimenRes, int headerDimenRes, boolean hasHeader, int paddingTopRes,
                                  int paddingBottomRes, boolean hasPadding, int itemSpacingRes, int maxVisibleItems) {
        int scaledHeight = 0;
        // height of the whole popup content, while scaledHeight is the list's own height
        int totalHeight;
        // With a header, the last item is not a list row; its height comes from headerDimenRes
        // instead.
        int count = dataCount;
        if (hasHeader) {
            count -= 1;
        }

        if (count < maxVisibleItems) {
            scaledHeight = activity.getResources().getDimensionPixelSize(itemDimenRes) * count;
            // Example: 48px items, 4px spacing, 40px header, 3 items with a header give count 2,
            // so 96+4 = 100, plus 40+4 = 144. With count 0 and a header, the -4 cancels and only
            // the 40px header remains.
            scaledHeight += (count - 1) * activity.getResources().getDimensionPixelSize(itemSpacingRes);
            if (hasHeader) {
                scaledHeight += activity.getResources().getDimensionPixelSize(headerDimenRes)
                        + activity.getResources().getDimensionPixelSize(itemSpacingRes);
            }

            totalHeight = scaledHeight;
            if (hasPadding) {
                totalHeight += activity.getResources().getDimensionPixelSize(paddingTopRes)
                        + activity.getResources().getDimensionPixelSize(paddingBottomRes);
            }
        } else {
            // At or above the limit the list shows exactly maxVisibleItems rows and no header is
            // added; padding is taken out of the list height, so the total stays the same.
            scaledHeight = maxVisibleItems * activity.getResources().getDimensionPixelSize(itemDimenRes);
            scaledHeight += (maxVisibleItems - 1) * activity.getResources().getDimensionPixelSize(itemSpacingRes);

            totalHeight = scaledHeight;
            if (hasPadding) {
                scaledHeight -= activity.getResources().getDimensionPixelSize(paddingBottomRes)
                        + activity.getResources().getDimensionPixelSize(paddingTopRes);
            }
        }

        ViewGroup.LayoutParams listPams = listView.getLayoutParams();
        listPams.height = scaledHeight;
        listView.setLayoutParams(listPams);

        if (shadowLayout != null) {
            ViewGroup.LayoutParams shadowPams = shadowLayout.getLayoutParams();
            // Shadow distance and radius are added so the wrapper has room for the drawn shadow,
            // and this larger value is returned as the popup height.
            shadowPams.height = totalHeight + (int) (shadowLayout.getShadowDistance() + shadowLayout.getShadowRadius());
            totalHeight = shadowPams.height;
            shadowLayout.setLayoutParams(shadowPams);
        }

        return totalHeight;
    }

    /**
     * Holds the dimension of the pinned row, passed as headerDimenRes to computeListHeight.
     */
    public static class ItemHeightConfig {
        @DimenRes
        int heightRes;

        public ItemHeightConfig(int heightRes) {
            this.heightRes = heightRes;
        }
    }

    /**
     * Holds two view ids, for the views shown when expanded, and two dimensions added as top and
     * bottom padding; the constructor takes them in start, top, end, bottom order.
     */
    public static class ItemSpacing {
        @IdRes
        int paddingStartRes;
        @IdRes
        int paddingEndRes;
        @DimenRes
        int paddingTopRes;
        @DimenRes
        int paddingBottomRes;

        public ItemSpacing(@IdRes int paddingStartRes, @DimenRes int paddingTopRes, @IdRes int paddingEndRes, @DimenRes int paddingBottomRes) {
            this.paddingStartRes = paddingStartRes;
            this.paddingTopRes = paddingTopRes;
            this.paddingEndRes = paddingEndRes;
            this.paddingBottomRes = paddingBottomRes;
        }
    }
}
