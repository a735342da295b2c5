/*
 * Feeds a two-column RecyclerView grid of payment channels from one list of ChannelItem entries,
 * which mixes channel rows (type 1), a subtitle description for the selected channel (type 2) and
 * an empty spacer cell (type 3). Selection goes through ChannelItem.refreshSelection, which strips
 * the old description and spacer entries, marks the matching channel and inserts a new description
 * beside it. The type values also serve as RecyclerView view types. A click on a channel rebuilds
 * the list, rebinds every row, scrolls the description into view and then tells the listener. When
 * fullWidthDescription is set, the description spans both columns and is placed after the selected
 * channel's row.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.image.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayChannelAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnChannelSelectedListener {
        void onChannelSelected(OrderInit.PayChannel channel);
    }

    /**
     * Payload of a type 2 item; alignLeft picks which of the two description TextViews shows the
     * text.
     */
    private static class ChannelDescription {
        public String channelId;
        public String text;
        private boolean alignLeft;

        ChannelDescription(String cId, String text, boolean alignLeft) {
            this.channelId = cId;
            this.text = text;
            this.alignLeft = alignLeft;
        }
    }

    /**
     * payload holds a PayChannel for channel rows or stays null; subclasses may put other payloads
     * in it.
     */
    public static class BaseItem {
        public Object payload = null;
        public boolean selected = false;

        public BaseItem() {
        }

        public BaseItem(OrderInit.PayChannel channel) {
            this.payload = channel;
            this.selected = false;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    static class ChannelItem extends BaseItem {

        /**
         * Serves as both the item kind and the view type: 1 channel, 2 description, 3 spacer; the
         * no-argument constructor keeps the default 3.
         */
        public int type = 3;

        ChannelItem() {
            this.payload = null;
            this.selected = false;
        }

        ChannelItem(OrderInit.PayChannel channel) {
            this.type = 1;
            this.payload = channel;
            this.selected = false;
        }

        ChannelItem(String cId, String text, boolean alignLeft) {
            this.type = 2;
            this.payload = new ChannelDescription(cId, text, alignLeft);
            this.selected = false;
        }

        /**
         * Works on the list in place. It removes every description and spacer entry, selects the
         * channel whose channelType equals selectedChannel and clears all the others, then adds a
         * description if that channel's subtitle is not empty. extraItem means the description
         * takes a full row of a two-column grid, so it goes after the selected channel's row
         * instead of right after the channel.
         */
        static void refreshSelection(ArrayList<ChannelItem> list, String selectedChannel, boolean extraItem) {
            Iterator<ChannelItem> iterator = list.iterator();
            String description = null;
            // index counts only the channel entries kept, so pos is the selected channel's
            // position after the removals before it; removals after it never move it.
            int index = 0, pos = -1;
            while (iterator.hasNext()) {
                ChannelItem item = iterator.next();
                // 移除已有的说明项和占位项。
                if (2 == item.type || 3 == item.type) {
                    iterator.remove();
                    continue;
                }
                OrderInit.PayChannel tmp = (OrderInit.PayChannel) item.payload;
                // 高亮所选择的通道。
                if (TextUtils.equals(tmp.channelType, selectedChannel)) {
                    // 选择状态未变，直接结束。
                    if (item.selected) {
                        // Returning here leaves the rest of the list untouched, so the description
                        // already after this channel stays and no second one is added.
                        return;
                    } else {
                        description = tmp.subtitle;
                        pos = index;
                    }
                    item.setSelected(true);
                } else {
                    // 其余通道取消选中。
                    item.setSelected(false);
                }
                index++;
            }
            // Nothing is inserted when no channel matched (pos stays -1) or its subtitle is empty.
            if (!TextUtils.isEmpty(description) && pos >= 0) {
                if (extraItem) {
                    // An even pos is the left column, so the description goes after the right-hand
                    // neighbour (pos + 2) and aligns left; an odd pos is the right column, so it
                    // goes straight after (pos + 1) and aligns right.
                    int lastPosition = pos % 2 == 0 ? pos + 2 : pos + 1;
                    // With 5 channels and pos 4 the row has no right neighbour: lastPosition 6
                    // exceeds size 5, so a spacer fills index 5 and the description lands at 6, on
                    // a row of its own.
                    if (lastPosition > list.size()) {
                        // 补充占位项。
                        ChannelItem last = new ChannelItem();
                        list.add(lastPosition - 1, last);
                    }
                    // 添加说明
                    list.add(lastPosition, new ChannelItem(selectedChannel, description, (pos % 2 == 0)));
                } else {
                    // 添加说明
                    list.add(pos + 1, new ChannelItem(selectedChannel, description, true));
                }
            }
        }
    }

    public static class ChannelViewHolder extends ViewHolder {

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Any key other than discount, null included, maps to the recommend label.
         */
        private int getLabelDrawable(String type) {
            if ("discount".equals(type)) {
                return R.drawable.netease_mpay__img_pay_label_discount;
            } else if ("recommend".equals(type)) {
                return R.drawable.netease_mpay__img_pay_label_recommend;
            }
            return R.drawable.netease_mpay__img_pay_label_recommend;
        }

        private void bindHotLabel(Context context, OrderInit.PayChannel channel) {
            if (null == channel.hints) {
                itemView.findViewById(R.id.netease_mpay__channel_hot1).setVisibility(View.GONE);
                return;
            }
            // Drops null hints and hints with an empty key or desc from the channel's own list, so
            // the change stays on the PayChannel; only the first hint left is shown.
            Iterator<OrderInit.ChannelHint> iterator = channel.hints.iterator();
            while (iterator.hasNext()) {
                OrderInit.ChannelHint hint = iterator.next();
                if (hint == null || TextUtils.isEmpty(hint.key) || TextUtils.isEmpty(hint.desc)) {
                    iterator.remove();
                }
            }
            TextView label = itemView.findViewById(R.id.netease_mpay__channel_hot1);
            if (0 < channel.hints.size()) {
                OrderInit.ChannelHint hint = channel.hints.get(0);
                int labelRes = getLabelDrawable(hint.key);
                label.setText(hint.desc);
                label.setBackgroundDrawable(context.getResources().getDrawable(labelRes));
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
        }

        private void bindSelectionState(boolean selected) {
            View selectFlag = itemView.findViewById(R.id.netease_mpay__channel_selected);
            View noSelectFlag = itemView.findViewById(R.id.netease_mpay__channel_no_selected);
            if (selected) {
                selectFlag.setVisibility(View.VISIBLE);
                noSelectFlag.setVisibility(View.GONE);
            } else {
                selectFlag.setVisibility(View.GONE);
                noSelectFlag.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Binds only items whose payload is a PayChannel; for any other item the view is left as
         * it was. The icon is requested at twice the ic_22 dimension and falls back to the
         * channel's local icon resource on error.
         */
        public void bind(Context context, String imageRequestKey, final BaseItem it, View.OnClickListener clickListener) {
            if (null != it && null != it.payload && it.payload instanceof OrderInit.PayChannel) {
                final OrderInit.PayChannel channel = (OrderInit.PayChannel) it.payload;
                ImageView logo = itemView.findViewById(R.id.netease_mpay__channel_icon);
                TextView name = itemView.findViewById(R.id.netease_mpay__channel_name);
                ImageView logoAssociate = itemView.findViewById(R.id.netease_mpay__channel_option_associate_logo);
                int logoWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;

                new ImageLoader2(channel.iconUrl, logoWidth, logoWidth)
                        .setErrorResId(channel.getIconRes(false))
                        .load(context, imageRequestKey, logo);

                name.setText(channel.channelName);

                // 显示云闪付标识。
                logoAssociate.setVisibility("yunshanfu".equals(channel.channelType) ? View.VISIBLE : View.GONE);

                // 一步缴费标记。
                ImageView oneStepPaymentLogo = itemView.findViewById(R.id.netease_mpay__one_step_payment_logo);
                oneStepPaymentLogo.setVisibility(channel.pendingFlag ? View.VISIBLE : View.GONE);

                // 热门标签。
                bindHotLabel(context, channel);

                // 勾选标识。
                bindSelectionState(it.selected);

                // 点击回调。
                itemView.setOnClickListener(clickListener);

                // 点击自助上报
                StatsTracker.getInstance().trackViewClick(itemView, channel.channelType);
            }
        }
    }

    private static class SpacerViewHolder extends ViewHolder {

        SpacerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Spacer cells reuse the channel layout, so hiding its main view leaves an empty cell that
         * still fills one grid slot.
         */
        public void hideMainItem() {
            View main = itemView.findViewById(R.id.netease_mpay__pay_channel_item_main);
            if (null != main) {
                main.setVisibility(View.GONE);
            }
        }
    }

    private static class DescriptionViewHolder extends ViewHolder {

        DescriptionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(final ChannelItem item) {
            if (null != item && null != item.payload && item.payload instanceof ChannelDescription) {
                final ChannelDescription desc = (ChannelDescription) item.payload;
                final TextView description_to_left = itemView.findViewById(R.id.netease_mpay__description_to_left);
                final TextView description_to_right = itemView.findViewById(R.id.netease_mpay__description_to_right);
                // alignLeft shows the left-aligned view and hides the other, otherwise the
                // reverse; it is always true when descriptions are not full width.
                boolean isTextToLeft = desc.alignLeft;
                String text = desc.text;
                if (isTextToLeft) {
                    description_to_left.setText(text);
                    description_to_left.setVisibility(View.VISIBLE);
                    description_to_right.setVisibility(View.GONE);
                } else {
                    description_to_right.setText(text);
                    description_to_right.setVisibility(View.VISIBLE);
                    description_to_left.setVisibility(View.GONE);
                }
            }
        }

    }

    private Context context;
    private String imageRequestKey;
    private boolean fullWidthDescription;  //说明是否占满横向空间
    /**
     * Used by scrollToDescription; its layout manager must be a GridLayoutManager.
     */
    private RecyclerView recyclerView;
    /**
     * The live list: setChannels replaces it whole and refreshSelection edits it in place.
     */
    private ArrayList<ChannelItem> items;
    private OnChannelSelectedListener channelListener;


    public PayChannelAdapter(Context context, String imageRequestKey, RecyclerView recyclerView, List<OrderInit.PayChannel> channels, String channelType, boolean fullWidthDescription, OnChannelSelectedListener listener) {
        this.context = context;
        this.imageRequestKey = imageRequestKey;
        this.recyclerView = recyclerView;
        this.fullWidthDescription = fullWidthDescription;
        this.items = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            this.items.add(new ChannelItem(channels.get(i)));
        }
        ChannelItem.refreshSelection(this.items, channelType, fullWidthDescription);
        this.channelListener = listener;
    }

    /**
     * Brings the last description into view after a selection. If the description has no laid-out
     * view, scrollToPosition jumps to it. If it is the last visible item, or in full-width mode
     * the item just after it is, but it is not completely visible, the list scrolls down by the
     * space_60 dimension.
     */
    private void scrollToDescription() {
        int descriptionPos = -1;
        for (int i = 0; i < this.items.size(); i++) {
            ChannelItem item = this.items.get(i);
            if (2 == item.type) {
                descriptionPos = i;
            }
        }
        if (descriptionPos >= 0) {
            GridLayoutManager manager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            View desc = manager.findViewByPosition(descriptionPos);
            if (null == desc) {
                this.recyclerView.scrollToPosition(descriptionPos);
            } else {
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                boolean descVisible = descriptionPos == lastVisibleItem || fullWidthDescription && lastVisibleItem == descriptionPos + 1;
                int lastCompletelyVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                if (descVisible && descriptionPos > lastCompletelyVisibleItem) {
                    this.recyclerView.scrollBy(0, context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_60));
                }
            }
        }
    }

    /**
     * Returns the first selected channel entry, or null when none is selected.
     */
    public OrderInit.PayChannel getSelectedChannel() {
        OrderInit.PayChannel tempChannel = null;
        if (this.items != null) {
            for (ChannelItem ch : this.items) {
                if (ch.selected && ch.payload instanceof OrderInit.PayChannel) {
                    tempChannel = (OrderInit.PayChannel) ch.payload;
                    break;
                }
            }
        }
        return tempChannel;
    }

    /**
     * The whole list is rebound because refreshSelection can remove and insert entries anywhere.
     */
    public void updateSelectedChannel(String channelType) {
        ChannelItem.refreshSelection(this.items, channelType, fullWidthDescription);
        this.notifyDataSetChanged();
    }

    public void setChannels(List<OrderInit.PayChannel> channels) {
        // Read before the list is replaced so the same channel type is selected again in the new
        // list; with no earlier selection null is passed, which matches no channel that has a
        // channelType.
        final OrderInit.PayChannel selectedChannel = getSelectedChannel();
        items = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            this.items.add(new ChannelItem(channels.get(i)));
        }
        updateSelectedChannel(selectedChannel != null ? selectedChannel.channelType : null);
    }

    /**
     * Returns the live list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<ChannelItem> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the default view type, which onCreateViewHolder
        // treats as a channel row.
        if (null != this.items && position < this.items.size()) {
            return this.items.get(position).type;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Needs a GridLayoutManager to be set already; the span of 2 for a full-width description
        // matches the two-column layout that refreshSelection assumes.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ChannelItem item = PayChannelAdapter.this.items.get(position);
                // 只有平板的说明占满横向空间。
                return !PayChannelAdapter.this.fullWidthDescription || 2 != item.type ? 1 : 2;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChannelItem item = items.get(position);
        if (1 == item.type && holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
            channelViewHolder.bind(this.context, imageRequestKey, item, new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    final OrderInit.PayChannel channel = (OrderInit.PayChannel) item.payload;
                    // A click on the selected channel does nothing. Otherwise the list is rebuilt
                    // first so scrollToDescription finds the new description, and the listener is
                    // told last.
                    if (!item.selected) {
                        updateSelectedChannel(channel.channelType);
                        scrollToDescription();
                        channelListener.onChannelSelected(channel);
                    }
                }
            }.enableCustomListener());
        } else if (2 == item.type && holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bind(item);
        } else if (3 == item.type && holder instanceof SpacerViewHolder) {
            ((SpacerViewHolder) holder).hideMainItem();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        int desc_layout_id = R.layout.netease_mpay__pay_channel_description;
        int others_layout_id = R.layout.netease_mpay__pay_channel;
        // Spacers inflate the channel layout so they match a channel cell's size; type 1 and any
        // unknown type build a ChannelViewHolder.
        switch (viewType) {
            case 2:// 描述。
                holder = new DescriptionViewHolder(inflater.inflate(desc_layout_id, parent, false));
                break;
            case 3: // 占位。
                holder = new SpacerViewHolder(inflater.inflate(others_layout_id, parent, false));
                break;
            default: // 普通通道项。
                holder = new ChannelViewHolder(inflater.inflate(others_layout_id, parent, false));
                break;
        }
        return holder;
    }
}
