/*
 * Shows a fixed array of prices as a single-choice list. Each row has a normal and a selected
 * variant, and exactly one of the two is visible. The selection is stored as the price value, not
 * the position, and stays null until the first tap. A tap stores the new value and redraws every
 * row. getSelectedPrice lets the caller read the choice.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class PriceAdapter extends RecyclerView.Adapter {
    private Context context;
    private int[] prices;

    /**
     * Null means nothing is selected; otherwise it holds the chosen price value.
     */
    private Integer selectedPrice;

    public PriceAdapter(Context context, int[] prices) {
        this.context = context;
        this.prices = prices;

        selectedPrice = null;
    }

    /**
     * Holds both the normal and selected variants of a row along with their price labels, so
     * switching state only flips visibility.
     */
    public static class PriceViewHolder extends RecyclerView.ViewHolder {
        View normalItem;
        View selectedItem;
        TextView normalPrice;
        TextView selectedPrice;

        PriceViewHolder(View view) {
            super(view);

            normalItem = view.findViewById(R.id.netease_mpay__item_normal);
            selectedItem = view.findViewById(R.id.netease_mpay__item_selected);

            normalPrice = normalItem.findViewById(R.id.netease_mpay__price);
            selectedPrice = selectedItem.findViewById(R.id.netease_mpay__price);
        }

        void bindPrice(Context context, int price) {
            // The number is followed directly by the localized unit string; for example 30 becomes
            // "30" plus that unit.
            String priceText = price + PluginHelper.getString(context, R.string.netease_mpay__price_unit_yuan);
            normalPrice.setText(priceText);
            selectedPrice.setText(priceText);
        }

        void setClickListener(View.OnClickListener listener) {
            // The listener goes on the whole row, so a tap on either variant selects it.
            itemView.setOnClickListener(listener);
        }

        void setSelectedState(boolean selected) {
            if (selected) {
                normalItem.setVisibility(View.GONE);
                selectedItem.setVisibility(View.VISIBLE);
            } else {
                normalItem.setVisibility(View.VISIBLE);
                selectedItem.setVisibility(View.GONE);
            }
        }
    }

    public PriceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.netease_mpay__mcard_price_item, parent, false);
        return new PriceViewHolder(view);
    }

    public Integer getSelectedPrice() {
        return selectedPrice;
    }

    public void bindViewHolder(PriceViewHolder holder, int position) {
        final int price = prices[position];
        holder.bindPrice(context, price);
        // Matching is by value, so if the array holds the same price twice, both rows appear
        // selected.
        holder.setSelectedState(selectedPrice != null && selectedPrice.intValue() == price);
        holder.setClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Tapping the row that is already selected does nothing, so a selection can be
                // changed but never cleared.
                if (selectedPrice != null && selectedPrice.intValue() == price) {
                    return;
                }

                selectedPrice = price;
                // A full refresh rebinds every row, which turns the previously selected row back
                // to its normal state.
                notifyDataSetChanged();
            }
        }.enableCustomListener());
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list.
        return null != prices ? prices.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PriceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
