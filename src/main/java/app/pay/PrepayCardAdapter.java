/*
 * Lists the prepaid cards that pay part of the order in the platform's two-line row: the card name
 * on top and the balance with a ¥ sign below. Every row is enabled and fully opaque only while
 * PrepayInfo.selected is set. Otherwise each row is disabled and drawn at half alpha.
 */
package app.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base_pay.model.PrepayInfo;

import java.util.ArrayList;
import java.util.List;

/** The prepaid cards that pay part of the order: name and balance, greyed when not used. */
public class PrepayCardAdapter extends BaseAdapter {
    private final Context context;
    private final List<PrepayInfo.PrepayCard> cards;

    public PrepayCardAdapter(Context context, List<PrepayInfo.PrepayCard> cards) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.cards = cards == null ? new ArrayList<>() : cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public PrepayInfo.PrepayCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so each field below is set again on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        PrepayInfo.PrepayCard card = cards.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(card.cardName);
        ((TextView) view.findViewById(android.R.id.text2)).setText("¥" + card.balance);
        // The state is global, not per card: rows only pick up a change of PrepayInfo.selected
        // when getView runs again.
        view.setEnabled(PrepayInfo.selected);
        view.setAlpha(PrepayInfo.selected ? 1f : 0.5f);
        return view;
    }
}
