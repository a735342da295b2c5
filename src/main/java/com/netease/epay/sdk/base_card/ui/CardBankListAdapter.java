/*
 * Shows each bank of one-step binding as a padded name label. A tap hands that bank to the
 * listener, if one is set.
 */
package com.netease.epay.sdk.base_card.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.List;

/** The banks of one-step binding, by name; a tap hands the bank to the listener. */
public class CardBankListAdapter extends BaseAdapter {
    private final List<SupportAddBank> banks = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank cardBank);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBanks(List<SupportAddBank> list) {
        // Copies the given list, so later changes to it do not show here. Null gives an empty
        // list, and the view is told to redraw.
        banks.clear();
        if (list != null) {
            banks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public SupportAddBank getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView, the only kind of row this adapter
        // makes.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        final SupportAddBank bank = banks.get(position);
        view.setText(bank.bankName);
        view.setPadding(24, 24, 24, 24);
        // Set on every bind, so a recycled row hands out its current bank. The listener is looked
        // up at tap time.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bank);
            }
        });
        return view;
    }
}
