/*
 * Plugs the upgrade presenter into the shared bank detail screen. initPresenter installs
 * UpgradeBankDetailPresenter, and getInstance builds the fragment with the bank JSON through
 * setArguments.
 */
package addcard;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

public class BankDetailFragment extends CardBankDetailFragment {

    @Override
    protected void initPresenter() {
        presenter = new UpgradeBankDetailPresenter(this);
    }

    public static FullSdkFragment getInstance(String bankJson) {
        return setArguments(new BankDetailFragment(), bankJson);
    }

}
