/*
 * Holds one quick-pay card, carries it between screens as a Parcelable and answers the IPayChooser
 * methods from its fields. The static helpers read BaseData.cardInfos through cards() on each
 * call, so they see whatever list is loaded at that moment. For an index outside the list, the
 * text getters answer "", the id getter null, and the limit getters an unlimited amount.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * A quick-pay bank card of the user. The static getSelected* calls read the card at an index of
 * the loaded card list (BaseData.cardInfos); an index outside it reads as no card.
 */
public class Card implements IPayChooser, Parcelable {
    public String bankQuickPayId;
    public String bankId;
    public String bankName;
    /** "debit" or "credit". */
    public String cardType;
    public String cardNoTail;
    public String cardNumber;
    public String mobilePhone;
    public String iconUrl;
    public String bankStyleColor;
    public String cardLimit;
    /** "USEABLE" when it can pay; else why not (e.g. "QUICKPAY_PLATFORM_NOT_SUPPORT_PAYGATE"). */
    public String useable = "USEABLE";
    /**
     * Together with useable's "USEABLE" and isInfoCompleted, this defaults to true, so a card from
     * the no-argument constructor starts usable, complete and fitting the user until its fields
     * are set.
     */
    public boolean isCardInfoAndUserInfoFit = true;
    /** The card's details are all known; else they are filled in first. */
    public boolean isInfoCompleted = true;
    public boolean bankSend;
    public String msg;
    public String limitDesp;
    public String finishTimeDesc;
    public String limitPerDeal;
    public String limitPerDay;

    public Card() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, strings first and then the
     * three flags; a field added in one place but not at the same position in the other shifts
     * every later field.
     */
    protected Card(Parcel in) {
        bankQuickPayId = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        cardNoTail = in.readString();
        cardNumber = in.readString();
        mobilePhone = in.readString();
        iconUrl = in.readString();
        bankStyleColor = in.readString();
        cardLimit = in.readString();
        useable = in.readString();
        msg = in.readString();
        limitDesp = in.readString();
        finishTimeDesc = in.readString();
        limitPerDeal = in.readString();
        limitPerDay = in.readString();
        isCardInfoAndUserInfoFit = in.readByte() != 0;
        isInfoCompleted = in.readByte() != 0;
        bankSend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankQuickPayId);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(cardNoTail);
        dest.writeString(cardNumber);
        dest.writeString(mobilePhone);
        dest.writeString(iconUrl);
        dest.writeString(bankStyleColor);
        dest.writeString(cardLimit);
        dest.writeString(useable);
        dest.writeString(msg);
        dest.writeString(limitDesp);
        dest.writeString(finishTimeDesc);
        dest.writeString(limitPerDeal);
        dest.writeString(limitPerDay);
        // Booleans go as single bytes, 1 or 0, because the Parcel constructor reads them back with
        // readByte and treats any nonzero byte as true.
        dest.writeByte((byte) (isCardInfoAndUserInfoFit ? 1 : 0));
        dest.writeByte((byte) (isInfoCompleted ? 1 : 0));
        dest.writeByte((byte) (bankSend ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean isBankSend() {
        return bankSend;
    }

    public boolean cardComplete() {
        return isInfoCompleted;
    }

    @Override
    public String getLabel() {
        // The chooser label is the card's quick-pay id, not display text.
        return bankQuickPayId;
    }

    @Override
    public String getTitle() {
        // With bankName "Bank", cardType "credit" and cardNoTail "1234", this gives Bank信用卡(1234).
        return getBankCardDesp(this) + "(" + cardNoTail + ")";
    }

    @Override
    public String getDesp() {
        // A usable card shows its limit text, and an unusable one shows its reason message.
        return isUsable() ? limitDesp : msg;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int getIconDefaultRes() {
        return android.R.drawable.ic_menu_agenda;
    }

    @Override
    public boolean isUsable() {
        // Both "USEABLE" and "true" count as usable; any other value, null included, means the
        // card cannot pay.
        return "USEABLE".equals(useable) || "true".equals(useable);
    }

    /** "credit" is a credit card; any other type a debit card. */
    public static String getCardDesFromCardType(String cardType) {
        return "credit".equals(cardType) ? "信用卡" : "储蓄卡";
    }

    /** "Bank debit card"; empty for no card. */
    public static String getBankCardDesp(Card card) {
        return card == null ? "" : card.bankName + getCardDesFromCardType(card.cardType);
    }

    /** The index is no card of the list. */
    public static boolean checkIndexInvalid(int index) {
        // Uses the same range as getSelectedCard, so an index that passes here never reads as no
        // card; with no list loaded, every index is invalid.
        return index < 0 || index >= cardsLength();
    }

    private static List<Card> cards() {
        return BaseData.cardInfos;
    }

    public static int cardsLength() {
        // A list that is not yet loaded counts as empty, so the loops and range checks below never
        // index into null.
        return cards() == null ? 0 : cards().size();
    }

    public static boolean hasCards() {
        return cardsLength() > 0;
    }

    public static boolean hasUsableCards() {
        // Stops at the first usable card; an empty or unloaded list gives false.
        for (int i = 0; i < cardsLength(); i++) {
            if (cards().get(i).isUsable()) {
                return true;
            }
        }
        return false;
    }

    public static Card getSelectedCard(int index) {
        // With three cards loaded, indexes 0 to 2 give a card, while -1 and 3 give null.
        return index >= 0 && index < cardsLength() ? cards().get(index) : null;
    }

    public static boolean isSelectedCardUsable(int index) {
        // False for a missing card as well as for an unusable one.
        Card card = getSelectedCard(index);
        return card != null && card.isUsable();
    }

    public static boolean isSelectedCardInfoCompleted(int index) {
        // A missing card counts as incomplete, so callers get false both for no card and for a
        // card whose details must be filled in.
        Card card = getSelectedCard(index);
        return card != null && card.isInfoCompleted;
    }

    public static String getSelectedCardBankQuickPayId(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.bankQuickPayId;
    }

    public static String getSelectedCardType(int index) {
        Card card = getSelectedCard(index);
        // Answers the display word for the type, not the raw "credit" or "debit" field.
        return card == null ? "" : getCardDesFromCardType(card.cardType);
    }

    public static String getSelectedCardBankName(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : card.bankName;
    }

    public static String getSelectedCardTail(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : card.cardNoTail;
    }

    public static String getSelectedCardMobile(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : LogicUtil.formatPhoneNumber(card.mobilePhone);
    }

    public static String getSelectedCardMsg(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : card.msg;
    }

    public static String getSelectedCardLimitDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : card.limitDesp;
    }

    public static String getSelectedCardFinishDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? "" : card.finishTimeDesc;
    }

    /** The card's limit for one payment; no limit given reads as none (a very large amount). */
    public static BigDecimal getSelectedCardLimitDeal(int index) {
        Card card = getSelectedCard(index);
        // A missing card and a card with no per-deal limit both read as unlimited.
        return limit(card == null ? null : card.limitPerDeal);
    }

    public static BigDecimal getSelectedCardLimitDay(int index) {
        Card card = getSelectedCard(index);
        return limit(card == null ? null : card.limitPerDay);
    }

    private static BigDecimal limit(String amount) {
        // Null or empty becomes Long.MAX_VALUE, so a card with no stated limit compares above any
        // order amount below that; any other text is parsed by LogicUtil.
        return TextUtils.isEmpty(amount) ? new BigDecimal(Long.MAX_VALUE) : LogicUtil.getBigDecimalFromString(amount);
    }
}
