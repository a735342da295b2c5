/*
 * Shows payment channels in a RecyclerView and tracks which one is selected, reporting choices to
 * an OnChannelSelectedListener. Each channel is wrapped in a ChannelItem, and the static
 * ChannelItem.selectChannel marks the item whose channelType matches an id and clears the others.
 * The constructor, updateChannels and row clicks all go through it. With manualSelect false, the
 * listener hears about the initial selection and only about clicks that change it. With
 * manualSelect true, the constructor stays silent and a click on the already selected row is
 * reported too.
 */
package com.netease.mpay.pay.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Defaults manualSelect to false, so a matching initial channel is reported to the listener
     * while the adapter is still being built.
     */
    public ChannelListAdapter(Context context, String subtitle, List<OrderInit.PayChannel> channels, String selectedChannelId, PayChannelAdapter.OnChannelSelectedListener listener) {
        this(context, subtitle, channels, selectedChannelId, listener,false);
    }

    public ChannelListAdapter(Context context, String subtitle, List<OrderInit.PayChannel> channels, String selectedChannelId, PayChannelAdapter.OnChannelSelectedListener listener, boolean manualSelect) {
        this.context = context;
        this.subtitle = subtitle;
        this.listener = listener;
        this.manualSelect=manualSelect;
        items=new ArrayList<>();
        for(int i=0;i<channels.size();i++){
            ChannelItem item=new ChannelItem(channels.get(i));
            items.add(item);
        }
        // An id that matches no channelType leaves every item unselected and returns null, so no
        // callback fires.
        OrderInit.PayChannel selected=ChannelItem.selectChannel(items,selectedChannelId);
        if(selected!=null&&!this.manualSelect){
            this.listener.onChannelSelected(selected);
        }
    }

    public void selectChannel(String channelId){
        ChannelItem.selectChannel(items,channelId);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every item from scratch, so the earlier selection is dropped. Unlike the
     * constructor, it reports a matched channel whatever manualSelect is.
     */
    public void updateChannels(List<OrderInit.PayChannel> channels,String selectedChannelId){
        items.clear();
        for(int i=0;i<channels.size();i++){
            ChannelItem item=new ChannelItem(channels.get(i));
            items.add(item);
        }
        OrderInit.PayChannel selected=ChannelItem.selectChannel(items,selectedChannelId);
        if(selected!=null){
            listener.onChannelSelected(selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelItem item=items.get(position);
        ((PayChannelAdapter.ChannelViewHolder)holder).bind(context, subtitle, item, new SafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                OrderInit.PayChannel channel=(OrderInit.PayChannel)item.payload;
                // A click on an unselected row selects it and redraws the whole list, then reports
                // it. A click on the selected row is reported again only in manualSelect mode.
                if(!item.selected){
                    selectChannel(channel.channelType);
                } else if(!manualSelect){
                    return;
                }

                listener.onChannelSelected(channel);
            }
        }.enableCustomListener());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder type, which onBindViewHolder relies on when it
        // casts to ChannelViewHolder.
        View baseView= LayoutInflater.from(context)
                .inflate(R.layout.netease_mpay__pay_channel2,parent,false);
        return new PayChannelAdapter.ChannelViewHolder(baseView);
    }

    static class ChannelItem extends PayChannelAdapter.BaseItem{
        public ChannelItem(OrderInit.PayChannel channel) {
            super(channel);
        }

        /**
         * Walks the list in order and selects each item whose channelType equals channelId
         * (TextUtils.equals, so null matches null), deselecting the rest. Returns the last matched
         * channel, or null. If the matching item is already selected it returns at once and leaves
         * later items untouched. For example, with [A, B, C] and B already selected, selecting B
         * clears A and stops before reaching C.
         */
        static OrderInit.PayChannel selectChannel(List<ChannelItem> items,String channelId){
            OrderInit.PayChannel channel=null;
            for(ChannelItem item:items){
                OrderInit.PayChannel currentChannel=(OrderInit.PayChannel)item.payload;
                if(TextUtils.equals(currentChannel.channelType,channelId)){
                    channel=currentChannel;
                    if(item.selected){
                        return channel;
                    }
                    item.setSelected(true);
                }else{
                    item.setSelected(false);
                }
            }
            return channel;
        }
    }

    private Context context;
    private String subtitle;
    private PayChannelAdapter.OnChannelSelectedListener listener;
    private List<ChannelItem> items;
    /**
     * When true, the constructor does not report the initial selection, and a tap on the already
     * selected row is still passed to the listener.
     */
    private boolean manualSelect;
}
