/*
 * Decides which page PayingActivity shows next for the chosen pay method. showPayPage first falls
 * back to a pay selector chooser when none is set or the pay controller asks for it, then branches
 * on the chooser type. The selector opens the selector page, balance and card pick among
 * fingerprint, short password, password dialog and SMS pages, and e-bank opens its own page.
 * Fingerprint is tried first whenever isFingerprintEnabled holds.
 */
package app.pay;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class PayingActionHandler implements PayingActivity.ActionHandler {
    private PayingActivity activity;

    public PayingActionHandler(PayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showPayPage() {
        PayController controller = ControllerRouter.getController("pay");
        // A missing chooser, or a controller whose useChosenPayMethod is false, resets to the
        // selector. The flag is set first, so the reset happens once for each controller.
        if (null == PayData.nowPayChooser || (controller != null && !controller.useChosenPayMethod)) {
            if (controller != null) {
                controller.useChosenPayMethod = true;
            }
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        // Chooser types other than these four show no page.
        if (PayData.nowPayChooser instanceof PayChooserImpl) {
            PaySelectorFragment.openPaySelector(activity);
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            // Balance order: fingerprint, short password, the password dialog for NATURAL
            // accounts, else SMS.
            if (isFingerprintEnabled()) {
                openFingerprintFragment();
            } else if (BaseData.hasShortPwd) {
                LogicUtil.showFragmentInActivity(PayPasswordFragment.newInstance(), activity);
            } else if ("NATURAL".equals(BaseData.accountState)) {
                LogicUtil.showFragmentInActivity(PayPwdDialogFragment.newInstance(), activity);
            } else {
                LogicUtil.showFragmentInActivity(SmsVerifyFragment.newInstance(), activity);
            }
        } else if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            LogicUtil.showFragmentInActivity(EbankFragment.newInstance(), activity);
        } else if (PayData.nowPayChooser instanceof Card) {
            // Card status 1 forces SMS verification and returns; any other status falls through to
            // the fingerprint, short password, SMS order.
            switch (CardStatusHelper.getStatus(((Card) PayData.nowPayChooser))) {
                case 1:
                    LogicUtil.showFragmentInActivity(SmsVerifyFragment.newInstance(), activity);
                    return;
            }
            if (isFingerprintEnabled()) {
                openFingerprintFragment();
            } else if (BaseData.hasShortPwd) {
                LogicUtil.showFragmentInActivity(PayPasswordFragment.newInstance(), activity);
            } else {
                LogicUtil.showFragmentInActivity(SmsVerifyFragment.newInstance(), activity);
            }
        }
    }

    private void openFingerprintFragment() {
        // Passes the key from BaseData.getPK and true when fingerprint pay can't be used.
        LogicUtil.showFragmentInActivity(FingerprintFragment.newInstance(BaseData.getPK(), !PayData.isCanUseFingerprintPay), activity);
    }

    private boolean isFingerprintEnabled() {
        // Fingerprint is offered only when it hasn't been used once already and is both opened and
        // settable.
        return !PayData.isUseFingerprintOnce && PayData.isOpenFingerprintPay && PayData.isCanSetFingerprintPay;
    }
}
