/*
 * Fills the phone from the card being re-bound instead of asking the server. The constructor
 * overwrites prefillMobile with the card's phone, type "QuickPay" and bankQuickPayId, so the
 * inherited sendCardRequest sends them. requestPrefillMobile then only writes that phone into the
 * fragment.
 */
package addcard;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

// 使用待重绑卡的手机号预填，不再请求预填手机号
public class PrefillCardInfoPresenter extends CardInfoPresenter {

    private Card card;

    public PrefillCardInfoPresenter(CardInfoFragment fragment) {
        super(fragment);
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null) {
            card = controller.card;
        }

        // Without a card, prefillMobile keeps its initial values, while requestPrefillMobile below
        // still makes no request.
        if (prefillMobile != null && card != null) {
            prefillMobile.mobilePhone = card.getMobilePhone();
            prefillMobile.phoneType = "QuickPay";
            prefillMobile.quickPayId = card.getBankQuickPayId();
        }
    }

    @Override
    public void requestPrefillMobile() {
        // With no card or fragment, nothing is filled and no request is made.
        if (card != null && cardFragment != null) {
            cardFragment.setMobilePhone(card.getMobilePhone());
        }
    }
}
