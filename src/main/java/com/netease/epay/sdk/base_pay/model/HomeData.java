package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.List;

/**
 * The cashier's home for an order: amounts, the user's pay methods (balance, cards, e-banks) and
 * his password and fingerprint settings.
 */
public class HomeData {
    public String orderId;
    public String accountId;
    public String orderAmount;
    public String realPayAmount;
    public String discountDesc;
    public boolean hasShortPwd;
    public String accountState;
    public BalanceInfo balanceInfo;
    public List<Card> cardInfos;
    public EbankInfo ebankInfo;
    public PromoteLimitDto promoteLimitDto;
    public PrepayInfo prepayInfo;
    public List<String> payMethods;
    public List<FirstBindCardInfo> firstBindCardInfos;
    public NewBindCardInfo newBindCardInfo;
    public List<InstallmentInfo.CouponInfo> unionCoupons;
    /** Red packets, vouchers and promotions the order may take. */
    public List<Discount> discounts;
    public FingerprintDto fingerprintPermissionDto;

    /** The method paid with unless the user picks another: the first usable card, else the balance. */
    public IPayChooser defaultChooser() {
        if (cardInfos != null) {
            for (Card card : cardInfos) {
                if (card.isUsable()) {
                    return card;
                }
            }
        }
        if (balanceInfo != null && balanceInfo.isUsable()) {
            return balanceInfo;
        }
        return null;
    }

    public static class EbankInfo {
        public boolean isDisplay;
        public String ebankListUrl;
        public List<Ebank> ebanks;

        /** A bank's own app or pages the order can be paid in. */
        public static class Ebank implements IPayChooser {
            public String bankId;
            public String bankName;
            public String ebankUrl;
            public String sdk;
            public String availableAppBankId;
            /** The link that opens the bank's app for this order, once it was asked for. */
            public String sdk$SchemaJumpUrl;
            public String iconUrl;
            public boolean useable = true;
            private int schemaPullState;

            public int getSchemaPullState() {
                return schemaPullState;
            }

            public void setSchemaPullState(int schemaPullState) {
                this.schemaPullState = schemaPullState;
            }

            @Override
            public String getLabel() {
                return null;
            }

            @Override
            public String getTitle() {
                return bankName;
            }

            @Override
            public String getDesp() {
                return null;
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
                return useable;
            }
        }

        /** The "more banks" entry that opens the bank list page. */
        public static class EbankListItem implements IPayChooser {
            @Override
            public String getLabel() {
                return null;
            }

            @Override
            public String getTitle() {
                return "更多网银";
            }

            @Override
            public String getDesp() {
                return null;
            }

            @Override
            public String getIconUrl() {
                return null;
            }

            @Override
            public int getIconDefaultRes() {
                return android.R.drawable.ic_menu_more;
            }

            @Override
            public boolean isUsable() {
                return true;
            }
        }
    }

    /** The offer to raise the pay limit by a face check. */
    public static class PromoteLimitDto implements IPayChooser {
        public String code;
        public String title;
        public String desp;

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesp() {
            return desp;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public int getIconDefaultRes() {
            return android.R.drawable.ic_menu_upload;
        }

        @Override
        public boolean isUsable() {
            return true;
        }
    }

    /** A red packet ("hongbao"), voucher or promotion that takes its amount off the order. */
    public static class Discount {
        public String id;
        public String type;
        public String name;
        public String amount;
        public boolean isMark;
    }
}
