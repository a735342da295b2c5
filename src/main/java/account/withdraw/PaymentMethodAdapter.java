/*
 * Lists the selectable payment cards, read through static `Card` methods rather than a list held
 * here. Each row shows the card's description, a message, a check mark and a network-loaded icon.
 * Rows are cached with the tag/holder pattern. The message is the card's error text when the card
 * is unusable. Otherwise business type 2 shows the card's limit text and other types show its
 * finish text.
 */
package account.withdraw;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

public class PaymentMethodAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public PaymentMethodAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count and items both come from shared `Card` state, so the list changes only when
        // that state changes and the adapter is notified.
        return Card.cardsLength();
    }

    @Override
    public Object getItem(int location) {
        return Card.getSelectedCard(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentMethodHolder holder = null;
        if (convertView == null) {
            holder = new PaymentMethodHolder();
            convertView = inflater.inflate(R.layout.epaysdk_item_paymensts, null);

            //inject theme judge here
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tvPayMethodCardTitle);
            holder.msgView = (TextView) convertView
                    .findViewById(R.id.tvPayMethodCardMsg);
            holder.checkedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_paymentitem_checked);
            holder.iconView = (NetLoadImageView) convertView
                    .findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (PaymentMethodHolder) convertView.getTag();
        }

        String cardTitle = Card.getBankCardDesp(Card.getSelectedCard(position));
        // A single usability check drives the message choice, check-mark visibility, title enabled
        // state and icon opacity.
        boolean cardOK = Card.isSelectedCardUsable(position);
        String cardMsgTxt;
        // For example, a usable card under type 2 shows its limit text, and any unusable card
        // shows its error text.
        if (CoreData.biz.type() == 2) {
            cardMsgTxt = cardOK ? Card.getSelectedCardLimitDesp(position) : Card.getSelectedCardMsg(position);
        } else {
            cardMsgTxt = cardOK ? Card.getSelectedCardFinishDesp(position) : Card.getSelectedCardMsg(position);
        }


        holder.titleView.setText(cardTitle);
        holder.msgView.setText(cardMsgTxt);
        holder.checkedIcon.setVisibility(cardOK ? View.VISIBLE : View.GONE);

        // Empty message text collapses the message view.
        holder.msgView.setVisibility(TextUtils.isEmpty(cardMsgTxt) ? View.GONE
                : View.VISIBLE);

        holder.titleView.setEnabled(cardOK);
        Card selectedCard = Card.getSelectedCard(position);
        // A null card skips the icon update, so a recycled row keeps its earlier icon.
        if (selectedCard != null) {
            holder.iconView.defaultRes(selectedCard.getIconDefaultRes()).setImageUrl(selectedCard.getIconUrl());
        }
        // Uses the 0–255 alpha scale: opaque when usable, 110 (about 43%) when not.
        holder.iconView.setAlpha(cardOK ? 255 : 110);
        return convertView;
    }

    class PaymentMethodHolder {
        public TextView titleView;
        public TextView msgView;
        public ImageView checkedIcon;
        public NetLoadImageView iconView;
    }
}
