/*
 * RecyclerView adapter over a list of LoginEntry items. Subclasses decide how each row looks
 * through bindItem and receive the entry's channelId when its icon is tapped. The framework's
 * create and bind calls are forwarded to the public inflateViewHolder and bindViewHolder after a
 * cast to LoginEntranceViewHolder. A null entry in the list leaves an invisible slot that still
 * takes up space.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.widget.SafeClickListener;

import java.util.List;

public abstract class LoginEntranceAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<LoginEntry> items;

    public LoginEntranceAdapter(Context context, List<LoginEntry> entries) {
        this.context = context;
        this.items = entries;
    }

    /**
     * Receives the channelId of the entry whose icon was tapped.
     */
    public abstract void onItemClick(int channelId);

    /**
     * Fills in the icon and title for one entry; called only for non-null entries.
     */
    public abstract void bindItem(View icon, TextView title, LoginEntry entry);

    public static class LoginEntranceViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        LoginEntranceViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.netease_mpay__login_channel_icon);
            title = view.findViewById(R.id.netease_mpay__login_channel_title);
        }
    }

    public LoginEntranceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_entrance_item, parent,  false);
        return new LoginEntranceViewHolder(view);
    }

    public void bindViewHolder(LoginEntranceViewHolder holder, int position) {
        // Items are read by position, so the list must not shrink without the adapter being
        // notified.
        final LoginEntry entry = items.get(position);
        if (null != entry) {
            bindItem(holder.icon, holder.title, entry);

            // Only the icon is clickable; the title has no listener.
            holder.icon.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    onItemClick(entry.channelId);
                }
            }.enableCustomListener());
        } else {
            // INVISIBLE rather than GONE keeps the slot's size. The listener is removed so a
            // recycled holder does not keep a previous entry's click.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon.setOnClickListener(null);
            holder.title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which always builds a
        // LoginEntranceViewHolder.
        bindViewHolder((LoginEntranceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
