/*
 * Adds tracking to the one-click add-card bank list before its usual navigation. Tapping a bank,
 * or asking for the full bank list, first records a bind event on the AddCardFragment shown in
 * fragment_content, when there is one. It then opens the bank detail page or passes on to the
 * parent's list jump.
 */
package app.pay;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

public class NoCardBankAddLayout extends OneClickAddCardLayout {

    public NoCardBankAddLayout(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // This replaces the item listener set up by super.initView; it acts only when the layout
        // was built with a FragmentLayoutActivity, so with any other context a tap does nothing.
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank cardBank) {
                if (context instanceof FragmentLayoutActivity) {
                    FragmentLayoutActivity activity = (FragmentLayoutActivity) context;
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    // Tracking is skipped when another fragment occupies the container, but the
                    // detail page still opens.
                    if (fragment instanceof AddCardFragment) {
                        //trace
                        Map<String, String> res = new HashMap<>();
                        res.put("bankName", cardBank.bankName);
                        ((AddCardFragment) fragment).trackBindEvent("noCardInputBind", "noCardInputList", "click", res);
                    }
                    CardBankDetailHelper helper = new CardBankDetailHelper();
                    // The bank is passed on in its toString form.
                    helper.jumpToCardBankDetail(((FragmentLayoutActivity) context), cardBank.toString());
                }
            }
        });
    }

    @Override
    protected void jumpToCardBankList(FragmentLayoutActivity activity, String json) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCardFragment) {
            ((AddCardFragment) fragment).trackBindEvent("noCardInputBind", "moreBank", "click", null);
        }
        // Tracking runs first, and then the parent's navigation goes ahead unchanged.
        super.jumpToCardBankList(activity, json);
    }
}
