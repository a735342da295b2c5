package com.netease.epay.sdk.card;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * "card": adds a card (type 3, or 4 to upgrade the account) or checks/signs again a card the
 * user has (5 to 8, the card by quickPayId). start() opens the card pages; deal() ends with the
 * card bound ("000000", its quickPayId) or why not.
 */
public class AddOrVerifyCardController extends BaseController {
    public int addCardType;
    /** The flow the card is checked for, sent with binding. */
    public String uuid;
    /** The text of the SMS page's done button, when the caller names it. */
    public String doneButtonTitle;
    /** The card to check or sign again. */
    public Card card;
    private final boolean needPwd;
    private final String customShortPwd;
    private String shortPayPwd;

    public AddOrVerifyCardController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        JSONObject params = json == null ? new JSONObject() : json;
        addCardType = params.optInt("type", 3);
        uuid = params.optString("uuid", null);
        doneButtonTitle = params.optString("title", null);
        needPwd = params.optBoolean("isNeedPwd", false);
        customShortPwd = params.optString("shortPwd", null);
        String quickPayId = params.optString("quickPayId", null);
        if (quickPayId != null) {
            card = findCard(quickPayId);
            if (card == null) {
                card = new Card();
                card.bankQuickPayId = quickPayId;
                card.bankId = params.optString("bankId", null);
            }
        }
    }

    private static Card findCard(String quickPayId) {
        if (BaseData.cardInfos != null) {
            for (Card card : BaseData.cardInfos) {
                if (quickPayId.equals(card.getBankQuickPayId())) {
                    return card;
                }
            }
        }
        return null;
    }

    /** The common parameters of the card requests. */
    public static JsonBuilder paramsBuilder() {
        return new JsonBuilder().addBizType();
    }

    public static JsonBuilder getBaseJsonBuilder() {
        return paramsBuilder();
    }

    public static JsonBuilder newParamsBuilder() {
        return paramsBuilder();
    }

    @Override
    public void start(Context context) {
        super.start(context);
        CardNavigator.startAddCard(context, addCardType);
    }

    /** The short password the caller chose for the user, set once the card is bound. */
    public String getCustomShortPwd() {
        return customShortPwd;
    }

    /** A user without a short password sets one with the new card, when the caller asks. */
    public boolean needSetShortPwd() {
        return needPwd && !BaseData.hasShortPwd;
    }

    /** The card can be bound only once the short password is chosen. */
    public boolean isCardReady() {
        return needSetShortPwd();
    }

    public String getShortPayPwd() {
        return shortPayPwd != null ? shortPayPwd : customShortPwd;
    }

    public void setShortPayPwd(String shortPayPwd) {
        this.shortPayPwd = shortPayPwd;
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        LogicUtil.finishActivity(event.activity);
        ControllerResult result = new ControllerResult(event.code, event.msg);
        if (event.obj instanceof CardActivityEvent) {
            CardActivityEvent card = (CardActivityEvent) event.obj;
            result.otherParams = new JSONObject();
            LogicUtil.jsonPut(result.otherParams, "quickPayId", card.quickPayId);
            LogicUtil.jsonPut(result.otherParams, "mobilePhone", card.mobilePhone);
            LogicUtil.jsonPut(result.otherParams, "isSetPsw", card.isSetPsw);
            if (result.isSuccess && card.isSetPsw) {
                BaseData.hasShortPwd = true;
            }
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(result);
        }
    }
}
