/*
 * Shows a list of bank cards, one row per Card, reusing rows through a holder stored in each row's
 * tag so that recycled rows skip the view lookups. Each row gets a new background that is rounded
 * only at the top and colored from the card's style color. A card whose info does not fit the user
 * is drawn muted instead: fixed background, half-transparent icon, disabled child views and a
 * status message. setCards only swaps the list reference, so the rows refresh when the caller
 * notifies the adapter.
 */
package account.withdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {

    private ArrayList<Card> cards;
    LayoutInflater inflater = null;
    /**
     * The initial 12 is replaced in the constructor by UiUtil.dp2px of 5dp, so rows always use the
     * converted value.
     */
    private int cornerRadius = 12;

    public BankCardAdapter(Context context, ArrayList<Card> cards) {
        this.cards = cards;

        this.inflater = LayoutInflater.from(context);
        this.cornerRadius = UiUtil.dp2px(context, 5);
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty rather than failing.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (cards != null && cards.size() > position) {
            return cards.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, this reads the list directly and expects it to be non-null and the
        // position to be in range; a null entry returns convertView as passed in.
        Card card = cards.get(position);
        if (card == null) {
            return convertView;
        }
        BankCardHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epaysdk_item_wallet_bankcard, null);
            holder = new BankCardHolder();
            holder.iconView = convertView.findViewById(R.id.iv_bank_icon);
            holder.bankNameView = convertView.findViewById(R.id.tv_bank_name);
            holder.bankNumView = convertView.findViewById(R.id.tv_bank_num);
            holder.cardTypeView = convertView.findViewById(R.id.tv_bank_type);
            // Before Lollipop the card type text gets a monospace italic face; on later versions
            // the layout's typeface stays.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardTypeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            }
            holder.statusView = convertView.findViewById(R.id.tv_bank_status);
            holder.rootView = convertView.findViewById(R.id.rl_item_bankcard);
            holder.footView = convertView.findViewById(R.id.rl_item_bankcard_foot);
            holder.dividerTop = convertView.findViewById(R.id.tv_bank_pppp);
            holder.dividerMid = convertView.findViewById(R.id.tv_bank_ppp);
            holder.dividerBottom = convertView.findViewById(R.id.tv_bank_pp);
            // The holder is kept in the tag so that a recycled convertView can take the else
            // branch and skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (BankCardHolder) convertView.getTag();
        }
        holder.iconView
                .defaultRes(card.getIconDefaultRes())
                .setImageUrl(card.getIconUrl());
        holder.bankNameView.setText(card.bankName);
        holder.cardTypeView.setText(Card.getCardDesFromCardType(card.cardType));
        holder.bankNumView.setText(card.cardNoTail);
        // A new drawable is built on each bind, so recycled rows never share background state.
        GradientDrawable bg = new GradientDrawable();
        String backgroundColor = "#eb4735";
        // The style color is accepted with or without a leading '#'; for example "1a2b3c" becomes
        // "#1a2b3c". An empty or null value keeps the default, and a string Color.parseColor
        // cannot read makes it throw.
        if (!TextUtils.isEmpty(card.bankStyleColor)) {
            backgroundColor = card.bankStyleColor.startsWith("#") ? card.bankStyleColor : "#" + card.bankStyleColor;
        }
        bg.setColor(Color.parseColor(backgroundColor));
        // The not-fit case is tested first, so it overrides both the style color and a
        // withdraw-only limit; the final branch clears leftover status text from a recycled row.
        if (!card.isCardInfoAndUserInfoFit) {
            bg.setColor(Color.parseColor("#FF474A4D"));
            holder.statusView.setText(R.string.epaysdk_card_not_fit);
        } else if ("withDraw".equals(card.cardLimit)) {
            holder.statusView.setText(R.string.epaysdk_card_only_withdrawal);
        } else {
            holder.statusView.setText(null);
        }
        // Alpha and enabled state are set both ways on every bind, because a recycled row may
        // still carry the state of an earlier card.
        holder.iconView.setAlpha(card.isCardInfoAndUserInfoFit ? 1f : 0.5f);
        holder.dividerTop.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.dividerMid.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.dividerBottom.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.bankNameView.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.cardTypeView.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.statusView.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.bankNumView.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.footView.setEnabled(card.isCardInfoAndUserInfoFit);
        // GradientDrawable reads the radii as x/y pairs for the top-left, top-right, bottom-right
        // and bottom-left corners, so only the two top corners are rounded.
        float[] radius = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        bg.setCornerRadii(radius);
        holder.rootView.setBackgroundDrawable(bg);
        return convertView;
    }

    private class BankCardHolder {
        public NetLoadImageView iconView;
        public TextView bankNameView;
        public TextView bankNumView;
        public TextView cardTypeView;
        public TextView statusView;
        public ViewGroup rootView;
        public ViewGroup footView;

        public View dividerTop;
        public View dividerMid;
        public View dividerBottom;
    }
}
