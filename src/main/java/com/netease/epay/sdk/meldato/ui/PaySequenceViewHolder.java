/*
 * Binds one pay sequence entry to a list row: the title and icon views are looked up once in the
 * constructor and filled on each bind. An entry whose id is "balance" gets a local icon; any other
 * entry loads its icon URL, with a bank default image set first.
 */
package com.netease.epay.sdk.meldato.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;

class PaySequenceViewHolder extends RecyclerView.ViewHolder {
    public NetLoadImageView iconView;
    public TextView titleView;

    public PaySequenceViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.epaysdk_tv_title);
        iconView = itemView.findViewById(R.id.epaysdk_iv_icon);
    }

    void bind(DefaultPaySequence defaultPaySequence) {
        titleView.setText(defaultPaySequence.name);
        // Constant-first equals means a null id does not throw and goes to the URL branch.
        if ("balance".equals(defaultPaySequence.id))
            iconView.defaultRes(R.drawable.epaysdk_icon_balance).loadDefault();
        else
            iconView.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(defaultPaySequence.getIconUrl());
    }
}
