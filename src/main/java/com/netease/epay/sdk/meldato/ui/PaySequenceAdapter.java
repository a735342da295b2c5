/*
 * Shows payment sequence items in a RecyclerView and lets the user reorder them by dragging. The
 * adapter keeps its own list, seeded from the constructor argument, and reports copies of it to
 * the listener twice: once at construction and again each time a drag ends. Moves during a drag
 * only change the local list and the view.
 */
package com.netease.epay.sdk.meldato.ui;

import meldato.open.DragSortHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

class PaySequenceAdapter extends RecyclerView.Adapter<PaySequenceViewHolder> implements DragSortHelper.DragSortListener {

    /**
     * Order here is the order shown on screen.
     */
    final List<DefaultPaySequence> items = new ArrayList<>();
    final PaySequenceFragment.PaySequenceListener listener;

    PaySequenceAdapter(List<DefaultPaySequence> sequences, PaySequenceFragment.PaySequenceListener listener) {
        this.listener = listener;
        items.addAll(sequences);
        listener.onInitialSequence(copyItems());
    }

    @Override
    public PaySequenceViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaysdk_meldato_seq_item, parent, false);
        return new PaySequenceViewHolder(view);
    }

    /**
     * Gives back a snapshot, so the listener's list does not change with later drags.
     */
    List<DefaultPaySequence> copyItems() {
        return new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PaySequenceViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i));
    }

    @Override
    public void onItemMoved(int i, int j) {
        // Removing first and then inserting at j puts the item at final index j; for example
        // [A,B,C] moving 0 to 2 becomes [B,C] and then [B,C,A].
        DefaultPaySequence defaultPaySequence = items.remove(i);
        items.add(j, defaultPaySequence);
        notifyItemMoved(i, j);
    }

    @Override
    public void onDragEnd() {
        if (listener != null) {
            // The new order is reported once per drag, not on every intermediate move.
            listener.onSequenceChanged(copyItems());
        }
    }
}
