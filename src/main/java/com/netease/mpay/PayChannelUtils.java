/*
 * Maps payment channel ids to the activity types that handle them and answers whether a channel
 * can be used. getActivityForChannel picks the screen, and panelLayout selects the deposit
 * variants for mobilecard and ecard. isChannelAvailable checks SdkSupportUtils for SDK-backed
 * channels and returns true for a fixed list of other ids. The remaining helpers sort ids into
 * alipay, QR and alipay-family groups.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

public class PayChannelUtils {
    /**
     * A switch on a String throws NullPointerException when paychannel is null; any id without a
     * case returns null.
     */
    public static ActivityLauncher.ActivityType getActivityForChannel(String paychannel, boolean panelLayout) {
        switch (paychannel) {
            case "mobilecard":
                return panelLayout ? ActivityLauncher.ActivityType.McardDepositActivity : ActivityLauncher.ActivityType.McardActivity;
            case "bankcard":
                return ActivityLauncher.ActivityType.BankCardPayActivity;
            case "epay":
                return ActivityLauncher.ActivityType.EpayActivity;
            case "tenpay":
                return ActivityLauncher.ActivityType.TenpayActivity;
            case "alipay":
                return ActivityLauncher.ActivityType.AlipayActivity;
            case "yunshanfu":
                return ActivityLauncher.ActivityType.YunShanFuPayActivity;
            case "ecard":
                return panelLayout ? ActivityLauncher.ActivityType.EcardDepositActivity : ActivityLauncher.ActivityType.EcardActivity;
            case "weixinpay":
                return ActivityLauncher.ActivityType.WeixinPayActivity;
            // Both QR channels share one screen.
            case "alipayqr":
            case "weixinpayqr":
                return ActivityLauncher.ActivityType.PayChannelQrCodeActivity;
            case "huabei":
                return ActivityLauncher.ActivityType.HuaBeiActivity;
            default:
                return null;
        }
    }

    public static boolean isChannelAvailable(Context context, String channel) {
        // alipay and huabei depend on the Alipay SDK check, bankcard on the Epay check and
        // yunshanfu on the UnionPay check.
        if(TextUtils.equals(channel, "alipay") || TextUtils.equals(channel, "huabei")) {
            return SdkSupportUtils.isAlipayAvailable();
        }else if(TextUtils.equals(channel, "bankcard")) {
            return SdkSupportUtils.isEpayAvailable();
        }else if(TextUtils.equals(channel, "yunshanfu")) {
            return SdkSupportUtils.isUnionPayAvailable();
        }else {
            // The listed ids need no SDK check. TextUtils.equals accepts null, so a null channel
            // returns false here.
            return TextUtils.equals("epay", channel)
                    || TextUtils.equals("ecard", channel)
                    || TextUtils.equals("mobilecard", channel)
                    || TextUtils.equals("alipayqr", channel)
                    || TextUtils.equals("weixinpay", channel)
                    || TextUtils.equals("weixinpayqr", channel)
                    || TextUtils.equals("tiktokpay", channel)
                    || TextUtils.equals("tenpay", channel);
        }
    }

    /**
     * epay counts as an Alipay channel only while the Epay SDK is available; huabei does not count
     * here, unlike in isAlipayFamily.
     */
    public static boolean isAlipayChannel(String id) {
        return "alipay".equals(id) ||
                ("epay".equals(id) && SdkSupportUtils.isEpayAvailable());
    }

    public static boolean isQrChannel(String id) {
        return "alipayqr".equals(id) || "weixinpayqr".equals(id);
    }

    public static boolean isAlipayFamily(String channelId) {
        return "alipay".equals(channelId) || "huabei".equals(channelId);
    }

}
