package app.epay.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.netease.epay.sdk.bindurs.model.PayAccount;

import java.util.List;

/**
 * The pay accounts the user may bind, one checkable row each; the first one is chosen until the
 * user picks another.
 */
public class PayAccountAdapter extends BaseAdapter {
    private final List<PayAccount> accounts;
    private int selectedIndex;

    public PayAccountAdapter(List<PayAccount> accounts) {
        this.accounts = accounts;
    }

    /** A position outside the list (the footer row) keeps the current choice. */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < getCount()) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public PayAccount getSelectedAccount() {
        return selectedIndex < getCount() ? accounts.get(selectedIndex) : null;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public PayAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(getItem(position).displayAccountId);
        row.setChecked(position == selectedIndex);
        return row;
    }
}
