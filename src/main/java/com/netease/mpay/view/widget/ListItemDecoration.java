/*
 * Gives each row of a one-column list a bottom gap. The description row, the row just above it and
 * the last row get none. With no description (index -1), only the last row and a view at
 * NO_POSITION (-1) get no gap.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;

public class ListItemDecoration extends AbstractSpacingDecoration {

    private int spacing;

    public ListItemDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    void applyOffsets(Rect outRect, int count, int position, int descriptionIndex) {
        boolean isFirst = position == descriptionIndex || position == descriptionIndex - 1 || position == count - 1;
        outRect.set(0, 0, 0, isFirst ? 0 : spacing);
    }
}
