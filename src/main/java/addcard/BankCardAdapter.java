/*
 * Shows a list of bank cards as single-choice rows, each with a text summary, a checked or
 * unchecked icon and a divider. The adapter keeps the card list it was given and its own selection
 * index, and more cards can be appended to that same list later. Each row's view is inflated once,
 * given the light or dark theme, and then reused through a tag holder. The row at selectedIndex
 * gets the checked icon, and the last row's divider follows the hideLastDivider flag.
 */
package addcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.card.R;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept as is, so appendCards adds to the caller's list.
     */
    private List<Card> cards;
    private LayoutInflater inflater;
    private boolean hideLastDivider = false;
    /**
     * Starts at 0, so the first row shows as checked until a caller changes this field.
     */
    public int selectedIndex = 0;

    public BankCardAdapter(Context context, List<Card> cards, boolean hideLastDivider) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
        this.hideLastDivider = hideLastDivider;
    }

    /**
     * A null or empty list leaves both the cards and the divider flag unchanged and does not
     * refresh the view.
     */
    public void appendCards(List<Card> cardList, boolean hideLastDv) {
        if (cardList == null || cardList.size() == 0)
            return;
        cards.addAll(cardList);
        hideLastDivider = hideLastDv;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards != null ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an index outside the list instead of throwing.
        return cards != null && cards.size() > position && position >= 0 ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = cards != null ? cards.get(position) : null;
        if (card == null)
            return convertView;

        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view =  inflater.inflate(R.layout.epaysdk_item_bank_card, null);
            // Theming is applied only when a row is first inflated, because reused rows already
            // carry it.
            LightDarkSupport.setLightOrDarkMode(view.getContext(), view);
            holder.cardInfoText = view.findViewById(R.id.tv_item_cards_card_info);
            holder.checkedIcon = view.findViewById(R.id.iv_item_cards_checked);
            holder.divider = view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        String cardInfo = formatCardInfo(card);
        holder.cardInfoText.setText(cardInfo);

        if (selectedIndex == position)
            holder.checkedIcon.setImageResource(R.drawable.epaysdk_icon_choose);
        else
            holder.checkedIcon.setImageResource(R.drawable.epaysdk_icon_not_choose);

        // For the last row (getCount() - 1), the divider is set to GONE when hideLastDivider is
        // false and to VISIBLE when it is true; every other row shows its divider.
        if (position == getCount() -1 && !hideLastDivider)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Builds bank name, a space, the type description from Card.getCardDesFromCardType and the
     * card-number tail in parentheses. A null card gives an empty string.
     */
    public String formatCardInfo(Card card) {
        if (card != null) {
            return card.bankName + " " + Card.getCardDesFromCardType(card.cardType) +
                    " (尾号" + card.cardNoTail + ")";
        } else {
            return "";
        }
    }

    class ViewHolder {
        public TextView cardInfoText;
        public ImageView checkedIcon;
        public View divider;
    }

}
