package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's state for the order being paid: what the pay home answered, and the pay method
 * chosen now. reset() clears it for the next order.
 */
public class PayData {
    /** The pay method the order is paid with now (a card, the balance, an e-bank, or "add card"). */
    public static IPayChooser nowPayChooser;
    public static BalanceInfo balanceInfo;
    public static HomeData.EbankInfo ebankInfo;
    public static HomeData.PromoteLimitDto promoteLimitDto;
    public static PrepayInfo prepayInfo;
    /** The union-pay discounts the order may take. */
    public static List<InstallmentInfo.CouponInfo> unionCoupons;
    public static List<HomeData.Discount> discounts;
    /** The order the server lists the pay methods in ("BALANCE", "AVAILABLE_CARD", ...); null: the usual order. */
    public static List<String> payMethods;
    public static List<FirstBindCardInfo> firstBindCardInfos;
    public static NewBindCardInfo newBindCardInfo;
    public static SwitchAccountPermit switchAccountPermit;
    /** The pay method the carrier's number check last ran for. */
    public static String lastCheckPhonePayMethodTag;
    /** The bank's web page of an H5 pay under way. */
    public static String h5PaymentUrl;
    public static String mainOrderId;
    public static String mainAccountId;
    public static boolean isOpenFingerprintPay;
    public static boolean isCanSetFingerprintPay;
    public static boolean isCanUseFingerprintPay;
    /** Fingerprint was offered once for this order; after it the password is asked. */
    public static boolean isUseFingerprintOnce;
    public static List<String> pwdInputTimeStamps = new ArrayList<>();
    public static List<String> pwdDelTimeStamps = new ArrayList<>();

    /** Takes the pay home's answer as the order's state; the first usable method is chosen. */
    public static void setHomeData(HomeData data) {
        reset();
        balanceInfo = data.balanceInfo;
        ebankInfo = data.ebankInfo;
        promoteLimitDto = data.promoteLimitDto;
        prepayInfo = data.prepayInfo;
        payMethods = data.payMethods;
        firstBindCardInfos = data.firstBindCardInfos;
        newBindCardInfo = data.newBindCardInfo;
        unionCoupons = data.unionCoupons;
        discounts = data.discounts;
        mainOrderId = data.orderId;
        mainAccountId = data.accountId;
        if (data.fingerprintPermissionDto != null) {
            isOpenFingerprintPay = data.fingerprintPermissionDto.isOpenFingerprintPay;
            isCanSetFingerprintPay = data.fingerprintPermissionDto.isCanSetFingerprintPay;
            isCanUseFingerprintPay = data.fingerprintPermissionDto.isCanUseFingerprintPay;
        }
        nowPayChooser = data.defaultChooser();
    }

    public static void reset() {
        nowPayChooser = null;
        balanceInfo = null;
        ebankInfo = null;
        promoteLimitDto = null;
        prepayInfo = null;
        payMethods = null;
        firstBindCardInfos = null;
        newBindCardInfo = null;
        switchAccountPermit = null;
        lastCheckPhonePayMethodTag = null;
        h5PaymentUrl = null;
        unionCoupons = null;
        discounts = null;
        mainOrderId = null;
        mainAccountId = null;
        isOpenFingerprintPay = false;
        isCanSetFingerprintPay = false;
        isCanUseFingerprintPay = false;
        isUseFingerprintOnce = false;
        pwdInputTimeStamps.clear();
        pwdDelTimeStamps.clear();
    }
}
