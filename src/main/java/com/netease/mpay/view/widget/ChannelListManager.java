/*
 * Sets up a RecyclerView that lists pay channels and trims the channel list to what the current
 * ChannelMode shows. bindChannels installs the layout manager, spacing decoration and scroll
 * listener once per mode, then builds a new PayChannelAdapter on every call. updateChannels later
 * swaps channels in, reusing the stored mode and maxCount. isTablet chooses two columns with
 * GridItemDecoration or one column with ListItemDecoration. The static scroll helpers and that
 * scroll listener share the RecyclerView tag under key -61526 to finish scrolls that need two
 * steps.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelListManager {

    public enum ChannelMode {
        MAIN_PAY_CHANNEL,
        ALL_PAY_CHANNEL,
    }

    private PayChannelAdapter adapter;
    /**
     * Modes for which bindChannels has already added a layout manager, decoration and scroll
     * listener; a mode found here is not set up again.
     */
    private ArrayList<ChannelMode> modes;
    private ChannelMode mode;
    /**
     * Extra cap on the MAIN_PAY_CHANNEL count, stored by bindChannels; 0 or below means no extra
     * cap.
     */
    private int maxCount;
    private boolean isTablet;

    public ChannelListManager(Context context) {
        this.adapter = null;
        this.mode = ChannelMode.MAIN_PAY_CHANNEL;
        this.modes = new ArrayList<>();
        // isTablet decides the column count (2 or 1), the decoration class and whether description
        // rows span the full width.
        this.isTablet = SdkSupportUtils.isChineseRegion(context);
    }

    /**
     * MAIN_PAY_CHANNEL shows up to 4 channels when isTablet and 3 otherwise, limited by the list
     * size and by maxCount when it is positive. Every other mode shows the whole list. For
     * example, a tablet with 6 channels and maxCount 2 gives min(4, 6) = 4 and then min(4, 2) = 2.
     */
    private int countVisible(List<OrderInit.PayChannel> list, ChannelMode _mode) {
        int count;
        switch (_mode) {
            case MAIN_PAY_CHANNEL:
                if (isTablet) {
                    count = 4;
                } else {
                    count = 3;
                }
                count = count > list.size() ? list.size() : count;
                count = maxCount > 0 ? Math.min(count, maxCount) : count;
                break;
            default:
                count = list.size();
        }
        return count;
    }

    public static void scrollToNextPage(RecyclerView recyclerView) {
        if (null == recyclerView) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // Targets the item just after the last fully visible one. When no item is fully
            // visible this gives -1 + 1 = 0. Layout managers other than GridLayoutManager are
            // ignored.
            int position = manager.findLastCompletelyVisibleItemPosition() + 1;
            smoothScrollToPositionSafely(recyclerView, position);
        }
    }

    /**
     * 目标位置在可视范围之后时，先滚动并在 tag 中记录目标位置，
     * 由滚动回调再将目标项滚动到顶部。
     */
    public static void smoothScrollToPositionSafely(RecyclerView recyclerView, int position) {
        if (null == recyclerView) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            int firstVisibleItem = manager.findFirstVisibleItemPosition();
            int lastVisibleItem = manager.findLastVisibleItemPosition();
            if (position <= firstVisibleItem) {
                // 如果已达当前可视范围首部，直接使用官方提供的滚动机制移至头部。
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisibleItem) {
                // The child index is the offset from the first visible position, so first 3 and
                // target 5 give child 2. Scrolling by that child's top moves it to the top edge.
                View child = recyclerView.getChildAt(position - firstVisibleItem);
                int childTop = child.getTop();
                recyclerView.smoothScrollBy(0, childTop);
            } else {
                // A target beyond the visible range is first scrolled into view. The stored
                // position lets the onScrolled callback set up in bindChannels move it the rest of
                // the way to the top. That callback exists only when bindChannels received an
                // OnBottomStateListener.
                recyclerView.smoothScrollToPosition(position);
                recyclerView.setTag(-61526, position);
            }
        }
    }

    /**
     * Takes the first countVisible(mode) channels. selectedChannelId becomes channelType if one of
     * those channels has that type, and otherwise falls back to defaultChannelId. For example, in
     * main mode on a phone, a channelType found only at index 5 is cut off, so the default is
     * used. The adapter then matches selectedChannelId against channel types.
     */
    private class VisibleChannels {
        List<OrderInit.PayChannel> channels = new ArrayList<>();
        String selectedChannelId;

        VisibleChannels(List<OrderInit.PayChannel> channels, ChannelMode mode, String channelType, String defaultChannelId) {
            int count = countVisible(channels, mode);
            for (int i = 0; i < count; i++) {
                OrderInit.PayChannel channel = channels.get(i);
                this.channels.add(channel);
                if (channelType != null && channelType.equals(channel.channelType)) {
                    this.selectedChannelId = channelType;
                }
            }
            // isEmpty covers both a null and an empty id.
            if (TextUtils.isEmpty(selectedChannelId)) {
                this.selectedChannelId = defaultChannelId;
            }
        }
    }

    public OrderInit.PayChannel getSelectedChannel() {
        // Returns null until bindChannels has created an adapter.
        return adapter != null ? adapter.getSelectedChannel() : null;
    }

    public interface OnMoreRequestedListener {
        void onMoreRequested();
    }

    public interface OnBottomStateListener {
        void onBottomStateChanged(boolean isBottom);
    }

    /**
     * Returns the new adapter, which replaces any earlier one. Channel selection comes only from
     * channelType or defaultChannelId, not from the previous adapter.
     */
    public PayChannelAdapter bindChannels(Context context, String imageRequestKey, ChannelMode mode,
                                          RecyclerView recyclerView,
                                          List<OrderInit.PayChannel> channels,
                                          String channelType,
                                          String defaultChannelId,
                                          int maxCount,
                                          PayChannelAdapter.OnChannelSelectedListener channelSelectedListener,
                                          OnMoreRequestedListener moreListener,
                                          OnBottomStateListener listener) {
        Resources resources = context.getResources();

        // 需要缓存过的 mode，区分处理布局管理。
        boolean newMode = true;
        for (ChannelMode tmp : this.modes) {
            if (tmp == mode) {
                newMode = false;
                break;
            }
        }
        if (newMode) {
            // 指定排列列数。
            final GridLayoutManager layoutManager = new GridLayoutManager(context, isTablet ? 2 : 1);

            // 绑定布局管理器。
            recyclerView.setLayoutManager(layoutManager);

            // 设置 item 之间的间隔。
            int spacing = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            int spacingV = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            // The grid gets the same gap horizontally and vertically, with 2 columns. The list
            // gets the gap only below its rows.
            recyclerView.addItemDecoration(isTablet ? new GridItemDecoration(spacing, spacing, 2) : new ListItemDecoration(spacingV));

            if (null != listener) {
                // 注册滑动事件监听器。
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        Logger2.debug("newState = " + newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        Logger2.debug("dx = " + dx + ", dy = " + dy);
                        Logger2.debug("isInBottom = " + UiUtils.isScrolledToBottom(recyclerView)
                                + "\n" + layoutManager.findFirstCompletelyVisibleItemPosition() + " " + layoutManager.findFirstVisibleItemPosition()
                                + "\n" + layoutManager.findLastCompletelyVisibleItemPosition() + " " + layoutManager.findLastVisibleItemPosition()
                        );
                        // Reports the bottom state on every scroll event, even when the value has
                        // not changed since the last report.
                        listener.onBottomStateChanged(UiUtils.isScrolledToBottom(recyclerView));
                        Object tag = recyclerView.getTag(-61526);
                        if (tag instanceof Integer) {
                            int position = (int) tag;
                            // The tag is reset before scrolling, and the -1 stays an Integer.
                            // Later callbacks therefore still enter this branch, but -1 minus the
                            // first visible position is below zero and fails the range check. This
                            // keeps the second scroll from repeating.
                            recyclerView.setTag(-61526, -1);
                            // Converts the stored adapter position into a child index, as
                            // smoothScrollToPositionSafely does.
                            position = position - layoutManager.findFirstVisibleItemPosition();
                            if (position >= 0 && position < recyclerView.getChildCount()) {
                                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(position).getTop());
                            }
                        }
                    }
                });
            }

            // 标记已配置的布局。
            this.modes.add(mode);
        }

        // The mode and maxCount are stored before VisibleChannels is built, because countVisible
        // reads the maxCount field. updateChannels also reuses both values.
        this.mode = mode;
        this.maxCount = maxCount;

        VisibleChannels visibleChannels = new VisibleChannels(channels, mode, channelType, defaultChannelId);

        // 通道总数大于目前的显示通道数量，提供显示更多事件。
        if (null != moreListener && countVisible(channels, ChannelMode.MAIN_PAY_CHANNEL) < countVisible(channels, ChannelMode.ALL_PAY_CHANNEL)) {
            final int flingThreshold = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_30);
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    // Only a positive vertical velocity above the threshold in pixels requests
                    // more channels. Returning false leaves the RecyclerView's normal fling in
                    // place.
                    if (velocityY > flingThreshold) {
                        moreListener.onMoreRequested();
                    }
                    return false;
                }
            });
        }

        // isTablet is passed as the adapter's fullWidthDescription flag.
        adapter = new PayChannelAdapter(context, imageRequestKey, recyclerView,
                visibleChannels.channels,
                visibleChannels.selectedChannelId,
                isTablet,
                channelSelectedListener
        );
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Does nothing before bindChannels. Passing null ids leaves selectedChannelId null, but
     * setChannels restores the adapter's current selection by channel type.
     */
    public void updateChannels(List<OrderInit.PayChannel> channels) {
        if (null != adapter && null != mode && null != channels) {
            VisibleChannels visibleChannels = new VisibleChannels(
                    channels,
                    mode,
                    null,
                    null
            );
            adapter.setChannels(visibleChannels.channels);
        }
    }
}
