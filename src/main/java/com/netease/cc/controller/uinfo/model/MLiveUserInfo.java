/*
 * Holds a user's profile and counters, with Gson's @SerializedName mapping snake_case JSON keys
 * onto fields, and turns the raw long counters into short display strings. Follow and fan counts
 * go through getFormatStr. Contribution and income go through getFormatIncomeStr, which keeps
 * numbers exact below ten million before switching to 万, 亿 and 万亿 units. Both formatters use the
 * device locale, so the decimal separator follows it.
 */
package com.netease.cc.controller.uinfo.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.Locale;

public class MLiveUserInfo extends JsonModel {
    /**
     * 数量级单位
     */
    public static final long TEN_THOUSAND = 10000; // 1w
    public static final long MILLION = 1000000; // 100w，100万
    public static final long HUMDRED_MILLION = 100000000; // 1亿

    /**
     * 用户id
     */
    public int uid;
    /**
     * 用户昵称
     */
    public String nickname;
    public int cuteid;
    /**
     * 用户等级
     */
    public int level;
    public int gender;
    /**
     * 用户头像
     */
    public String purl;
    /**
     * 用户头像角标
     */
    public String pcorner;
    /**
     * 用户头像框
     */
    public int pborder;
    /**
     * 用户头像框倒计时
     */
    @SerializedName("pborder_countdown")
    public int pborderCountDown;
    /**
     * 头像框分类
     */
    public int ptype;
    /**
     * 头像身份
     */
    public String identification;
    /**
     * 用户签名
     */
    public String signature;

    /**
     * 话题
     */
    public String topic;
    public int eid;
    /**
     * 贡献值
     */
    @SerializedName("contribute_num")
    public long contributenum;

    /**
     * 关注数
     */
    @SerializedName("follow_num")
    public long follownum;

    /**
     * 粉丝数
     */
    @SerializedName("fans_num")
    public long fansnum;

    /**
     * 收益
     */
    public long income;

    @SerializedName("top_fan_pborder")
    public int topfanpborder;

    @SerializedName("top_fan_ptype")
    public int topfanptype;

    @SerializedName("top_fan_purl")
    public String topfanpurl;

    public String playgame;

    @SerializedName("live_id")
    public String liveid;

    /**
     * Follow and fan counts use the compact format, so 15,000 follows read "1.5万".
     */
    public String getFollownum() {
        return getFormatStr(follownum);
    }

    public String getFansnum() {
        return getFormatStr(fansnum);
    }


    /**
     * Contribution uses the income formatter rather than getFormatStr, so 15,000 stays "15000".
     */
    public String getContributenum() {
        return getFormatIncomeStr(contributenum);
    }


    /**
     * 根据数量级显示收益
     * 1.7万、23.5亿、13万亿
     */
    public String getIncome() {
        return getFormatIncomeStr(income);
    }

    /**
     * 根据数量级显示关注、粉丝数等的数值和单位
     *
     * @param number 原始数字
     * @return 打印输出的值
     */
    public static String getFormatStr(long number) {
        // Below 10,000 the number is printed as is, e.g. 9999 gives "9999"; negative values also
        // take this branch and print unchanged.
        if (number < TEN_THOUSAND) {
            return String.valueOf(number);
        } else if (number < MILLION) {
            // From 10,000 to 999,999 one decimal is kept: 12345 / 10000 = 1.2345, shown as "1.2万".
            return String.format(Locale.getDefault(), "%.1f万", number / (float) TEN_THOUSAND);
        } else {
            // 百万级别，取整数即可
            return String.format(Locale.getDefault(), "%d万", Math.round((float) number / TEN_THOUSAND));
        }
    }

    /**
     * 根据数量级显示收益值的数值和单位
     *
     * @param number 收益原始数字
     * @return 打印输出的值
     */
    public static String getFormatIncomeStr(long number) {
        // Income-style values stay exact below ten million, e.g. 9,999,999 gives "9999999".
        if (number < MILLION * 10) { // 千万（1E7）以内，直接显示
            return String.valueOf(number);
        } else if (number < HUMDRED_MILLION) { // 小于1亿
            // From ten million to just under a hundred million: 12,345,678 / 10000 = 1234.5678,
            // shown as "1234.6万".
            return String.format(Locale.getDefault(), "%.1f万", number / (float) TEN_THOUSAND);
        } else {
            // yi is the value in units of 亿; 2,350,000,000 gives 23.5, shown as "23.5亿".
            float yi = number / (float) HUMDRED_MILLION;
            // The unit becomes 万亿 only when yi is strictly above 10,000: 1.3e13 gives yi 130,000,
            // shown as "13.0万亿". Exactly 1e12 stays "10000.0亿".
            if (yi > TEN_THOUSAND) { // 大于1个E12
                return String.format(Locale.getDefault(), "%.1f万亿", yi / TEN_THOUSAND);
            } else {
                return String.format(Locale.getDefault(), "%.1f亿", yi);
            }
        }
    }

    /**
     * 获取用户昵称，超过8个字符则截取前8个并加省略号
     *
     * @return caption
     */
    public String getNickname() {
        String caption;
        // Names of up to 8 chars are returned whole; a 12-char name becomes its first 8 chars plus
        // "...". Length counts UTF-16 chars, and nickname must be non-null.
        if (nickname.length() < 9) {
            caption = nickname;
        } else {
            caption = nickname.substring(0, 8) + "...";
        }
        return caption;
    }


    /**
     * Static, so it binds any user's signature to any view. A null or empty signature hides the
     * view with GONE, which also frees its layout space. Any other value makes the view visible
     * and sets the text.
     */
    public static void setSignature(MLiveUserInfo userInfo, TextView signatureView) {
        if (TextUtils.isEmpty(userInfo.signature)) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(userInfo.signature);
        }
    }


}
