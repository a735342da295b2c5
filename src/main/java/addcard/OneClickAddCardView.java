/*
 * Bank list for one-click card adding. Tapping a bank tracks the click and opens the bank detail
 * through BankDetailHelper. The more-banks action tracks a click and swaps in BankListFragment.
 * Both look up the fragment in R.id.fragment_content and track only when it is an AddCardFragment.
 */
package addcard;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.card.R;

import java.util.HashMap;
import java.util.Map;

public class OneClickAddCardView extends OneClickAddCardLayout {

    public OneClickAddCardView(Context context) {
        super(context);
    }

    @Override
    protected void initView(final Context context) {
        super.initView(context);

        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank bank) {
                // Taps do nothing unless the view's own context is a FragmentLayoutActivity, since
                // both the fragment lookup and the navigation need it.
                if (context instanceof FragmentLayoutActivity) {
                    Fragment fragment = ((FragmentLayoutActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    if (fragment instanceof AddCardFragment) {
                        Map<String, String> map = new HashMap<>();
                        map.put("bankName", bank.bankName);
                        ((AddCardFragment) fragment).trackEvent("noCardInputBind", "noCardInputList", "click", map);
                    }

                    BankDetailHelper helper = new BankDetailHelper();
                    // bank.toString() is what BankDetailFragment.getInstance receives as bankJson.
                    helper.jumpToCardBankDetail((FragmentLayoutActivity) context, bank.toString());
                }
            }
        });
    }

    @Override
    protected void jumpToCardBankList(FragmentLayoutActivity activity, String content) {
        // The current content fragment is needed only for tracking; the list opens even when that
        // fragment isn't an AddCardFragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCardFragment) {
            ((AddCardFragment) fragment).trackEvent("noCardInputBind", "moreBank", "click", null);
        }

        // content ends up in the list fragment's arguments under "epay_bundle_bank_json".
        CardBankListFragment bankListFragment = BankListFragment.getInstance(content);
        activity.setContentFragment(bankListFragment);
    }
}
