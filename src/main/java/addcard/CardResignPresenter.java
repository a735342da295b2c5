/*
 * Adapts the base card presenter to re-binding a known card, taken from the "card" controller. A
 * card number that does not end with that card's tail shows a warning and stops the base
 * validation. The tail is filled into the form, and the card's bankQuickPayId is added to the sign
 * request when the card is complete. With no controller or card, each override falls back to base
 * behaviour.
 */
package addcard;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

// 重绑绑卡流程的逻辑类，继承基础绑卡流程，个性化一些逻辑
public class CardResignPresenter extends BaseCardPresenter {
    /**
     * Null when no "card" controller exists; every override checks for that.
     */
    private Card card;

    public CardResignPresenter(AddCardFragment fragment) {
        super(fragment);
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null) {
            card = controller.card;
        }
    }

    @Override
    // 校验输入的卡号是否以待重绑卡的尾号结尾
    public void validateCardTail(String content) {
        String cardNoTail = card != null ? card.cardNoTail : null;

        // For example, tail "1234" with input ending "5678" shows the warning. A null content with
        // a known tail would throw here.
        if (cardNoTail != null && !content.endsWith(cardNoTail)) {
            // The warning is shown only while the fragment's manager exists and is not destroyed;
            // either way the method returns without the base validation.
            if (addCardFragment != null && addCardFragment.getFragmentManager() != null
                    && !addCardFragment.getFragmentManager().isDestroyed()) {
                OnlyMessageFragment messageFragment = OnlyMessageFragment.getInstance(addCardFragment.getString(R.string.epaysdk_resign_card_error_warming, cardNoTail));
                messageFragment.show(addCardFragment.getFragmentManager(), "OnlyMessageFragment");

                // Enabling next again lets the user correct the number and retry.
                addCardFragment.setNextEnabled(true);
            }
            return;
        }

        super.validateCardTail(content);
    }

    @Override
    protected void fillCardInfo() {
        super.fillCardInfo();
        if (card != null) {
            // 卡尾号填入
            addCardFragment.setCardTail(card.cardNoTail, card.cardComplete());
        }
    }

    @Override
    protected JSONObject buildSignJson(String cardNo) {
        JSONObject json = super.buildSignJson(cardNo);
        // 传入待重绑卡的bankQuickPayId
        if (card != null && card.cardComplete()) {
            LogicUtil.jsonPut(json, "prefillQuickPayId", card.getBankQuickPayId());
        }
        return json;
    }

}
