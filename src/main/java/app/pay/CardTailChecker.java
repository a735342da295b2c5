/*
 * Limits card-number entry to the card already chosen for payment. The constructor captures that
 * card from PayData.nowPayChooser once, init shows its tail, each submitted number is checked
 * against the tail, and buildParams adds the card's quick-pay id. When no card was chosen, every
 * step falls back to the parent presenter.
 */
package app.pay;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class CardTailChecker extends RealNameGuidePresenter {

    /**
     * Null when the chosen payment method is not a Card; each method checks this before use.
     */
    private Card card;

    public CardTailChecker(AddCardFragment fragment) {
        super(fragment);
        if (PayData.nowPayChooser instanceof Card) {
            card = (Card) PayData.nowPayChooser;
        }
    }

    @Override
    protected void init() {
        super.init();
        if (card != null) {
            fragment.setCardTail(card.cardNoTail, card.cardComplete());
        }
    }

    @Override
    public void submitCardNo(String cardNo) {
        String mastCardTail = card != null ? card.cardNoTail : null;
        // With tail 1234, 6222001234 passes to the parent and 6222005678 is rejected. cardNo must
        // be non-null whenever a tail is known.
        if (mastCardTail != null && !cardNo.endsWith(mastCardTail)) {
            // The warning and error flag appear only while the fragment manager is alive;
            // otherwise the mismatch is dropped and nothing is submitted.
            if (fragment != null && fragment.getFragmentManager() != null && !fragment.getFragmentManager().isDestroyed()) {
                String msg = fragment.getString(R.string.epaysdk_resign_card_error_warming, mastCardTail);
                OnlyMessageFragment.getInstance(msg).show(fragment.getFragmentManager(), "OnlyMessageFragment");
                fragment.setCardError(true);
            }
        } else {
            super.submitCardNo(cardNo);
        }
    }

    @Override
    protected JSONObject buildParams(String cardNo) {
        JSONObject params = super.buildParams(cardNo);
        if (card != null && card.cardComplete()) {
            LogicUtil.jsonPut(params, "prefillQuickPayId", card.getBankQuickPayId());
        }
        return params;
    }
}
