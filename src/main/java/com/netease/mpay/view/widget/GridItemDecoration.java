/*
 * Computes each grid item's insets for a row layout with a fixed number of columns, splitting the
 * horizontal gap so every column ends up the same width. It overrides applyOffsets from
 * AbstractSpacingDecoration, which supplies the item count, position and description index; a
 * negative index means there is no description item. A description item resets the column count
 * for the items after it, and items in the last row get no bottom inset.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;

public class GridItemDecoration extends AbstractSpacingDecoration {

    private int spacing;
    private int bottomSpacing;
    private int columns;

    public GridItemDecoration(int spacing, int bottomSpacing, int columns) {
        super();
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.columns = columns;
    }

    @Override
    void applyOffsets(Rect outRect, int count, int position, int descriptionIndex) {
        int _spacing = this.spacing;
        int _columns = this.columns;
        // 每一项左右偏移之和。
        int _averageSpace = _spacing * (_columns - 1) / _columns;
        boolean afterDescription, lastRow;
        if (descriptionIndex < 0) {
            int columnIndex = position % _columns;
            // True when no full row follows: with 5 items in 2 columns, position 4 (column 0)
            // gives 4 >= 3, but position 3 (column 1) gives 3 >= 4, which is false.
            lastRow = position >= (count + columnIndex) - _columns;
            // With spacing 12 and 2 columns the average is 6, so column 0 gets left 0, right 6 and
            // column 1 gets left 6, right 0, making a 12-pixel gap; integer division truncates,
            // and columns must not be zero.
            int left = columnIndex * (_spacing - _averageSpace);
            outRect.set(
                    left,
                    0,
                    _averageSpace - left,
                    lastRow ? 0 : bottomSpacing
            );
        } else if (descriptionIndex == position) {
            outRect.set(0, 0, 0, 0);
        } else if (descriptionIndex > position) {
            int columnIndex = position % _columns;
            int left = columnIndex * (_spacing - _averageSpace);
            // The row just before the description gets no bottom inset: with the description at 4
            // and 2 columns, positions 2 and 3 get 0 and position 1 keeps bottomSpacing.
            outRect.set(
                    left,
                    0,
                    _averageSpace - left,
                    descriptionIndex > position + _columns ? bottomSpacing : 0
            );
        } else {
            // The description occupies one row slot, so columns after it are counted from
            // the item following the description to keep left and right insets lined up.
            int nextColumn = (position - descriptionIndex - 1) % _columns;
            int left = nextColumn * (_spacing - _averageSpace);
            // The same last-row test as the case with no description, using the column counted
            // from after the description.
            afterDescription = position >= (count + nextColumn) - _columns;
            outRect.set(
                    left,
                    0,
                    _averageSpace - left,
                    afterDescription ? 0 : bottomSpacing
            );
        }
    }
}
