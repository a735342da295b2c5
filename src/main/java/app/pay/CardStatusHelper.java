package app.pay;

import com.netease.epay.sdk.base.model.Card;

/**
 * How a card can pay: 0 as it is, 1 its details must be checked by SMS first (the details do not
 * fit the user, or are incomplete).
 */
public class CardStatusHelper {
    public static int getStatus(Card card) {
        if (card == null) {
            return 0;
        }
        return !card.isCardInfoAndUserInfoFit || !card.isInfoCompleted ? 1 : 0;
    }
}
