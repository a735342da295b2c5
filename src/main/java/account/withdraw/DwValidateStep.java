/*
 * Base for the deposit/withdraw steps. It keeps the hosting activity for subclasses, opens the
 * card sheet when the bank row is clicked, and provides showValidateFragment, which subclasses
 * call once an amount passes their checks.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;

/**
 * 抽象类，封装各步骤共用的校验与选卡处理
 */
public abstract class DwValidateStep implements DepositWithdrawActivity.CardActionListener {
    DepositWithdrawActivity activity;

    protected DwValidateStep(DepositWithdrawActivity activity) {
        this.activity = activity;
    }

    /**
     * Chooses by DWData.validateType; any value other than the three known ones, including null,
     * shows nothing and the flow stops there.
     */
    public static void showValidateFragment(FragmentActivity activity) {
        if ("sms".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(SmsCodeFragment.newInstance(), activity);
        } else if ("shortPwd".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(ShortPwdFragment.newInstance(), activity);
        } else if ("pwd".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(LongPwdFragment.newInstance(), activity);
        }
    }

    @Override
    public void onBankClick() {
        activity.showCardSheet();
    }
}
