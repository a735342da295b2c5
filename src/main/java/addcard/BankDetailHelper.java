/*
 * Overrides the fragment factory of CardBankDetailHelper, so its jump to bank detail opens
 * BankDetailFragment built from the given bank JSON.
 */
package addcard;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;

public class BankDetailHelper extends CardBankDetailHelper {

    @Override
    protected FullSdkFragment getCardBankDetailFragment(String bankJson) {
        return BankDetailFragment.getInstance(bankJson);
    }
}
