/*
 * Turns on vertical drag-to-reorder for a RecyclerView through an ItemTouchHelper. Each move and
 * the end of each drag are forwarded to the adapter only when the adapter implements
 * DragSortListener. Other adapters still get the drag gesture but no callbacks. While dragged, an
 * item gets an opaque cell background and is raised by 20 in both elevation and translationZ.
 * clearView puts the saved values back.
 */
package meldato.open;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.core.view.ViewCompat;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.meldato.R;

public class DragSortHelper {

    public interface DragSortListener {

        void onItemMoved(int from, int to);

        void onDragEnd();
    }

    public static void attachDragSort(RecyclerView recyclerView) {
        // Lets children draw over the list's padding, so a dragged item is not cut off at a padded
        // edge.
        recyclerView.setClipToPadding(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Saved when a drag starts and restored in clearView. There is one pair per callback,
            // so they hold only the latest drag's values.
            private float originalElevation = 0.f;
            private float originalTranslationZ = 0.f;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof DragSortListener) {
                    ((DragSortListener) adapter).onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }
                // Reports the move as accepted even when no listener handled it.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Up and down are the only drag directions. The swipe flags are 0, so no swipe
                // gesture starts.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Only a drag start raises the item. For example, elevation 4 and translationZ 0
                // become 24 and 20 for the drag.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    originalElevation = ViewCompat.getElevation(viewHolder.itemView);
                    originalTranslationZ = ViewCompat.getTranslationZ(viewHolder.itemView);
                    ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(recyclerView.getContext().getResources().getColor(R.color.epaysdk_v2_cell_bg)));
                    ViewCompat.setElevation(viewHolder.itemView, originalElevation + 20.f);
                    ViewCompat.setTranslationZ(viewHolder.itemView, originalTranslationZ + 20.f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ViewCompat.setElevation(viewHolder.itemView, originalElevation);
                ViewCompat.setTranslationZ(viewHolder.itemView, originalTranslationZ);
                // The background ends transparent rather than returning to what the view showed
                // before the drag.
                ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(Color.TRANSPARENT));
                // onDragEnd comes after the view is restored, once per finished drag.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof DragSortListener) {
                    ((DragSortListener) adapter).onDragEnd();
                }
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }
}
