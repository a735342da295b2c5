/*
 * RecyclerView adapter with one row per amount in an int array, each labelled with the amount plus
 * a unit string and its formatted price plus a currency string. Tapping a row's select view hands
 * the formatted price, not the raw amount, to the listener, and that view is registered with the
 * stats tracker under the raw amount.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;

/***
 * 点充值金额数量适配器
 */
public class DepositAmountAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A null array yields zero rows.
     */
    private int[] amounts;
    private OnAmountSelectedListener listener;

    public DepositAmountAdapter(Context context, int[] amounts, OnAmountSelectedListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    public static class AmountViewHolder extends RecyclerView.ViewHolder {

        TextView amountText;
        TextView priceText;
        View selectView;


        AmountViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.netease_mpay__amount);
            priceText = itemView.findViewById(R.id.netease_mpay__amount_price);
            selectView = itemView.findViewById(R.id.netease_mpay__select);
        }
    }

    public AmountViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent supplies the layout
        // parameters.
        return new AmountViewHolder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__deposit_amount_item, parent, false));
    }

    public void bindHolder(AmountViewHolder holder, final int position) {
        final int amount = amounts[position];
        holder.amountText.setText(amount + PluginHelper.getString(context, R.string.netease_mpay__price_unit_dian));
        // The listener receives this formatted string, although its parameter is named amount.
        final String price = OrderInit.formatPrice(amount);
        holder.priceText.setText(OrderInit.formatPrice(amount) + PluginHelper.getString(context, R.string.netease_mpay__price_unit_yuan));
        // Set on every bind so a recycled holder reports the price of its current position.
        holder.selectView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onAmountSelected(price);
                }
            }
        }.enableCustomListener());
        // Registered again on every bind, keyed by the raw amount as a string.
        StatsTracker.getInstance().trackViewClick(holder.selectView, String.valueOf(amount));
    }

    @Override
    public int getItemCount() {
        return amounts != null ? amounts.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AmountViewHolder instances.
        bindHolder((AmountViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnAmountSelectedListener {
        void onAmountSelected(String amount);
    }
}
