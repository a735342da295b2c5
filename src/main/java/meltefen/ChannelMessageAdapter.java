/*
 * Backs a chat list view with an in-memory list of messages. addMessage appends a message,
 * refreshes the list and can notify weakly held listeners. getView picks a layout and binding from
 * each message's type field: plain chat text, gift text bound through an observer, a share line
 * with a copy button, or preformatted game content. getItemViewType returns the same type, so
 * recycled rows are reused only within one type, and getViewTypeCount must stay above the largest
 * type used.
 */
package meltefen;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelMessageAdapter extends BaseAdapter {

    /**
     * 缓存200条数据
     */
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * Listeners are held weakly so the adapter does not keep them alive, and null or cleared
     * references are skipped. While this list is null or empty, no listener is called.
     */
    public ArrayList<WeakReference<ChangeListener>> filteredItems;
    /**
     * When false, addMessage only refreshes the list and calls no listener.
     */
    public boolean scrollOnNew = false;

    public interface ChangeListener {

        void onChanged();
    }


    public ChannelMessageAdapter() {
        CLog.i("TAG_ROOM_MSG", "ChannelMessageAdapter create");
    }

    public void addMessage(ChatMessage message) {
        // The oldest message is dropped before appending, so through this method the list never
        // grows past 200. With 200 stored, adding one removes index 0 and the size stays 200.
        if (messages.size() == 200) {
            messages.remove(0);
        }
        //所有消息都需要push到list中。移除一条后,加入一条新消息
        messages.add(message);
        notifyDataSetChanged();

        // Listeners run after notifyDataSetChanged, so they see the adapter already holding the
        // new message.
        if (filteredItems != null && filteredItems.size() > 0 && scrollOnNew) {
            for (WeakReference<ChangeListener> ref : filteredItems) {
                if (ref != null) {
                    ChangeListener listener = ref.get();
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
        }
    }

    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = 0;
        // A position outside the list, or a null entry, falls back to type 0, which matches
        // getItemViewType.
        if (getItem(position) != null) {
            itemViewType = getItem(position).type;
        }

        View view;
        switch (itemViewType) {
            case 0: {
                //普通聊天
                ViewHolder holder = ViewHolder.get(parent.getContext(), convertView,
                        parent, R.layout.ccrlsdk_list_item_game_channel_message);
                ChatMessage msg = messages.get(position);
                TextView tvMessage = (TextView) holder.findViewById(R.id.tv_message);
                StyledText styled = msg.chatContent;
                SpannableText spannedText;
                // The text is cleared first so a recycled row never keeps an earlier message's
                // text when this message has no styled content. The click listener is attached
                // only when there is text.
                tvMessage.setText(null);
                if (styled != null && styled.styledText != null
                        && (spannedText = (SpannableText) styled.styledText) != null) {
                    tvMessage.setText(styled.styledText);
                    tvMessage.setOnClickListener(new PerformClickListener(this, parent));
                }
                view = holder.itemView;
                break;
            }

            case 2: {
                //礼物消息
                ViewHolder holder = ViewHolder.get(parent.getContext(), convertView,
                        parent, R.layout.ccrlsdk_list_item_game_channel_message);
                ChatMessage msgGift = messages.get(position);
                // The cast requires giftContent to be a SpannableText. Binding goes through an
                // observer that is given the message and its TextView.
                SpannableText contentGift = (SpannableText) msgGift.giftContent;
                TextView messageGift = (TextView) holder.findViewById(R.id.tv_message);
                messageGift.setMinHeight(ResourceHelper.getDimen(R.dimen.ccrlsdk_game_room_chat_item_gift_min_height));
                contentGift.bindToTextView(messageGift, null, new TextBindingObserver(this, msgGift, messageGift));
                // LinkMovementMethod makes clickable spans in the gift text respond to taps.
                messageGift.setMovementMethod(LinkMovementMethod.getInstance());
                view = holder.itemView;
                break;
            }

            // 分享
            case 16: {
                ViewHolder holder = ViewHolder.get(parent.getContext(), convertView,
                        parent, R.layout.ccrlsdk_list_item_game_channel_share_msg);
                ChatMessage share = messages.get(position);
                TextView shareMsg = (TextView) holder.findViewById(R.id.tv_message);
                shareMsg.setText(share.chatContent.text);
                TextView tvCopy = (TextView) holder.findViewById(R.id.tv_copy);
                tvCopy.setOnClickListener(new RoomShareClickListener(this));
                view = holder.itemView;
                break;
            }
            case 4: {
                ViewHolder holder = ViewHolder.get(parent.getContext(), convertView,
                        parent, R.layout.ccrlsdk_list_item_game_channel_message);
                ChatMessage msg = messages.get(position);
                if (msg != null) {
                    TextView tvMessage = (TextView) holder.findViewById(R.id.tv_message);
                    Spanned spanned = msg.liveGameContent;
                    if (tvMessage != null) {
                        tvMessage.setText(spanned);
                    }
                    tvMessage.setMinHeight(ResourceHelper.getDimen(R.dimen.ccrlsdk_game_room_chat_item_min_height));
                }

                view = holder.itemView;
                break;
            }
            default:
                view = null;
                break;
        }

        return view;
    }

    public ChatMessage getItem(int position) {
        // The bounds check returns null for any position outside 0 to size-1 instead of throwing.
        if (position >= 0 && position <= messages.size() - 1) {
            return messages.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must exceed every type that getItemViewType returns. With 17, types 0 to 16 are
        // accepted, which covers the share type 16.
        return 17;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return getItem(position).type;
        }
        return 0;
    }

}
