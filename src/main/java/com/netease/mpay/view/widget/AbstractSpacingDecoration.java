/*
 * Computes per-item spacing for a RecyclerView by collecting the item count, the view's adapter
 * position and the index of the first description row, then letting a subclass turn them into
 * offsets. The description index is only searched for when the adapter is a PayChannelAdapter; any
 * other adapter passes -1. ClassCastException and NullPointerException are logged and fall back to
 * the default offsets.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;

import java.util.ArrayList;

public abstract class AbstractSpacingDecoration extends RecyclerView.ItemDecoration {

    AbstractSpacingDecoration() {
    }

    /**
     * Returns the index of the first item whose type is 2 (a description row). Null entries are
     * skipped, and the result is -1 when the list is null, empty or has no such item.
     */
    private int findDescriptionIndex(PayChannelAdapter adapter) {
        int descriptionIndex = -1;
        ArrayList<PayChannelAdapter.ChannelItem> items = adapter.getItems();
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                PayChannelAdapter.ChannelItem item = items.get(i);
                if (null != item && 2 == item.type) {
                    descriptionIndex = i;
                    break;
                }
            }
        }
        return descriptionIndex;
    }

    /**
     * Subclasses set outRect from these values; descriptionIndex is -1 when there is no
     * description row.
     */
    abstract void applyOffsets(Rect outRect, int count, int position, int descriptionIndex);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        try {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (null == adapter) {
                return;
            }
            int descriptionIndex = -1;
            if (adapter instanceof PayChannelAdapter) {
                PayChannelAdapter channelAdapter = (PayChannelAdapter) adapter;
                descriptionIndex = findDescriptionIndex(channelAdapter);
            }
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without a
            // valid adapter position, and that -1 is passed on unchanged.
            applyOffsets(outRect, adapter.getItemCount(), parent.getChildAdapterPosition(view), descriptionIndex);
        } catch (ClassCastException | NullPointerException e) {
            Logger2.logException(e);
            // The base ItemDecoration implementation sets all four offsets to zero.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
