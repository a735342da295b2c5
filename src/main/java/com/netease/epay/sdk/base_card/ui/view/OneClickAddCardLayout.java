/*
 * Shows at most SHOWN banks of one-step binding as rows, followed by a "more banks" label. update
 * keeps the whole list, gives the adapter only the first SHOWN, and builds one row per adapter
 * item. A row tap opens that bank's detail page, and "more" opens CardBankListFragment with all
 * banks as JSON. Both actions run only when the context is a FragmentLayoutActivity.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The first banks of one-step binding on the add-card page, and "more banks" for the whole list.
 */
public class OneClickAddCardLayout extends LinearLayout {
    private static final int SHOWN = 3;
    protected CardBankListAdapter adapter;
    private final List<SupportAddBank> banks = new ArrayList<>();
    private LinearLayout items;

    public OneClickAddCardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initView(context);
    }

    /**
     * Protected so a subclass can build its own rows. The adapter must exist before update is
     * called.
     */
    protected void initView(final Context context) {
        adapter = new CardBankListAdapter();
        adapter.setOnItemClickListener(bank -> {
            if (context instanceof FragmentLayoutActivity) {
                new CardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) context, bank.toString());
            }
        });
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(items);
        TextView more = new TextView(context);
        more.setText("更多银行");
        more.setOnClickListener(v -> {
            if (context instanceof FragmentLayoutActivity) {
                // Serialised at tap time, so "more" passes the list from the latest update.
                jumpToCardBankList((FragmentLayoutActivity) context, SdkGson.getGson().toJson(banks));
            }
        });
        addView(more);
    }

    public void update(List<SupportAddBank> list) {
        banks.clear();
        if (list != null) {
            banks.addAll(list);
        }
        // With five banks only the first three go to the adapter; with two, both do. setBanks
        // copies them, so the adapter holds no view of banks.
        adapter.setBanks(banks.subList(0, Math.min(SHOWN, banks.size())));
        items.removeAllViews();
        // Rows are made straight from the adapter with no recycling, since this is a plain
        // LinearLayout rather than a list view.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.addView(adapter.getView(i, null, items));
        }
    }

    public LayoutParams getAddCardLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected void jumpToCardBankList(FragmentLayoutActivity activity, String json) {
        activity.setContentFragment(CardBankListFragment.getInstance(json));
    }
}
