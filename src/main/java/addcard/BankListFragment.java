/*
 * Bank list screen whose item taps go through BankDetailHelper to BankDetailFragment; getInstance
 * stores the list content under the "epay_bundle_bank_json" argument key.
 */
package addcard;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;

public class BankListFragment extends CardBankListFragment {

    @Override
    protected void jumpToCardBankDetail(String bankJson) {
        BankDetailHelper helper = new BankDetailHelper();
        // The cast assumes the hosting activity is a FragmentLayoutActivity; any other host throws
        // ClassCastException.
        helper.jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), bankJson);
    }

    public static CardBankListFragment getInstance(String content) {
        CardBankListFragment bankListFragment = new BankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("epay_bundle_bank_json", content);
        bankListFragment.setArguments(bundle);
        return bankListFragment;
    }
}
