/*
 * Holds the server's reply to order initialisation: order amounts, the pay channels offered and
 * the checkout display settings. Every channel lookup goes through findChannelInList, which
 * matches an id against each channel's channelType. findEnabledChannel and takeChannelFlag build
 * on that lookup. Prices travel as decimal strings; parseAmountUnits turns them into integer
 * tenths and formatPrice turns tenths back into two-decimal text. isBalanceInsufficient uses the
 * tenths form to compare an ecard balance. PayChannel is Parcelable and Serializable, and it
 * flattens its hint list to a JSON string inside the parcel.
 */
package com.netease.mpay.server.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单初始化完成后的响应。
 */
public class OrderInit extends BaseResponse {
    /**
     * The list searched by findChannelById, findEnabledChannel and takeChannelFlag; when it is
     * null, these return null, null and false.
     */
    public ArrayList<PayChannel> channels;
    public String currency;

    public String orderNo;
    public int expireSeconds;
    /**
     * Raw order amount; getAmount returns it only when displayAmount is null or empty.
     */
    public String amount;
    public String displayAmount;
    public String productName;
    public boolean hasCoupon;
    public String extra;
    public String notifyUrl;
    /**
     * What the checkout starts with: the Alipay one-step dialog, a guide dialog for one channel,
     * the channel preselected in the list and how many channels the list shows; the name and icon
     * the result page shows for a polled order.
     */
    public boolean alipayOneStepEnabled;
    public String guideChannel;
    public String preferredChannel;
    public int visibleCount;
    public String channelDisplayName;
    public String channelDisplayIcon;

    /**
     * 根据渠道id获取对应的支付渠道对象。
     * @param channelId 渠道id
     * @param channelList 支付渠道列表
     */
    public static PayChannel findChannelInList(List<PayChannel> channelList, String channelId) {
        PayChannel channel = null;
        // A null list yields null at once, so callers such as findChannelById need no check of
        // their own.
        if (channelList == null) {
            return null;
        }
        // Linear scan that keeps the first channel whose channelType (not its channelId field)
        // equals the given id. TextUtils.equals treats two nulls as equal, so a null id matches a
        // channel with no type; with no match the result stays null.
        for (PayChannel payChannel : channelList) {
            if (TextUtils.equals(channelId, payChannel.channelType)) {
                channel = payChannel;
                break;
            }
        }
        return channel;
    }

    /**
     * 根据渠道id获取对应的支付渠道对象。
     * @param channelId 渠道id
     */
    public PayChannel findChannelById(String channelId) {
        return findChannelInList(channels, channelId);
    }

    /**
     * 获取展示给用户的金额数值。
     */
    public String getAmount() {
        // Example: amount "6.00" with displayAmount "" gives "6.00"; with displayAmount "5.00" it
        // gives "5.00".
        return TextUtils.isEmpty(this.displayAmount) ? this.amount : this.displayAmount;
    }

    /**
     * 将金额单位数除以 10 后格式化为两位小数。
     * @param units 金额单位数
     */
    public static String formatPrice(int units) {
        // Treats units as tenths: 125 / 10.0 = 12.5, formatted as "12.50". The default locale
        // picks the decimal mark, so some locales produce "12,50".
        return String.format(Locale.getDefault(), "%.2f", (double) (units / 10.0F));
    }

    /**
     * 格式化金额展示字符串。
     * @param context 上下文对象
     * @param amount 真实的支付价格
     */
    public static String formatPriceWithUnit(Context context, String amount) {
        // Prepends the localized currency-unit string to amount as given; amount is not
        // reformatted, so it should already be display text such as formatPrice output.
        return PluginHelper.getString(context, R.string.netease_mpay__price_unit_rmb) + amount;
    }

    /**
     * 计算用于对比查询账户余额的数值。
     */
    public static int parseAmountUnits(String amount) {
        // Reverse of formatPrice, rounded up: "12.34" becomes 123.4, and ceil gives 124, so any
        // part of a tenth counts as a whole tenth. A null string throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        return (int) Math.ceil(Float.parseFloat(amount) * 10.0F);
    }

    /**
     * 获取指定的可用渠道，渠道不存在或不可用时返回 null。
     * @param channelId 渠道id
     */
    public PayChannel findEnabledChannel(String channelId) {
        PayChannel channel = findChannelInList(channels, channelId);
        // A channel that exists but is disabled is treated the same as a missing one.
        if (channel != null && channel.enabled) {
            return channel;
        } else {
            return null;
        }
    }

    /**
     * One hint entry of a channel. key defaults to "", and entries with an empty key are dropped
     * both when parcelling and when parsing.
     */
    public static final class ChannelHint implements java.io.Serializable {
        public String key = "";
        public String imgUrl;
        public String desc;
    }

    /**
     * A pay channel offered for the order. Its Parcel constructor and writeToParcel must handle
     * the fields in the same order, with booleans as single bytes and hints as one JSON string.
     */
    public static class PayChannel implements Parcelable, java.io.Serializable {
        public boolean enabled;

        public String channelId;
        public String channelType;
        public String channelName;
        public String subtitle;
        public String iconUrl;
        public String defaultPrice;
        public String overridePrice;
        public String amountOptionsJson;
        public String hint;
        public String note;
        public String tip;
        /**
         * Account balance in tenths; isBalanceInsufficient compares it with parseAmountUnits of
         * the display price.
         */
        public int balance;
        public boolean recommended;
        /**
         * One-shot flag, cleared by takePendingFlag when read.
         */
        public boolean pendingFlag;
        /**
         * Not parcelled as a list: writeToParcel flattens it to JSON via serializeHints, and the
         * Parcel constructor rebuilds it via parseHints.
         */
        public List<ChannelHint> hints;
        /**
         * One-step (password-free) pay; the web channel's page.
         */
        public boolean oneStep;
        public String url;

        public PayChannel() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; reordering either side
         * shifts every later value.
         */
        protected PayChannel(Parcel in) {
            channelType = in.readString();
            channelName = in.readString();
            channelId = in.readString();
            subtitle = in.readString();
            enabled = in.readByte() != 0;
            iconUrl = in.readString();
            defaultPrice = in.readString();
            overridePrice = in.readString();
            hint = in.readString();
            balance = in.readInt();
            amountOptionsJson = in.readString();
            note = in.readString();
            tip = in.readString();
            recommended = in.readByte() != 0;
            pendingFlag = in.readByte() != 0;
            // Never null after unparcelling, because parseHints returns an empty list for empty or
            // unparseable text.
            hints = parseHints(in.readString());
            oneStep = in.readByte() != 0;
            url = in.readString();
        }

        /**
         * createFromParcel and newArray delegate to helper methods, which build through the Parcel
         * constructor and allocate a plain array.
         */
        public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
            @Override
            public PayChannel createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            public PayChannel readFromParcel(Parcel in) {
                return new PayChannel(in);
            }

            @Override
            public PayChannel[] newArray(int size) {
                return newChannelArray(size);
            }

            public PayChannel[] newChannelArray(int size) {
                return new PayChannel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(channelType);
            dest.writeString(channelName);
            dest.writeString(channelId);
            dest.writeString(subtitle);
            // Booleans are stored as one byte, 1 for true and 0 for false, which matches the != 0
            // checks when reading.
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeString(iconUrl);
            dest.writeString(defaultPrice);
            dest.writeString(overridePrice);
            dest.writeString(hint);
            dest.writeInt(balance);
            dest.writeString(amountOptionsJson);
            dest.writeString(note);
            dest.writeString(tip);
            dest.writeByte((byte) (recommended ? 1 : 0));
            dest.writeByte((byte) (pendingFlag ? 1 : 0));
            dest.writeString(serializeHints(hints));
            dest.writeByte((byte) (oneStep ? 1 : 0));
            dest.writeString(url);
        }

        /**
         * A null or empty list gives "[]". Null hints and hints with an empty key are skipped, and
         * putOpt leaves out a null imgUrl or desc, so those keys are absent from the JSON. A
         * JSONException on one entry is logged and only that entry is lost.
         */
        private String serializeHints(List<ChannelHint> hints) {
            JSONArray array = new JSONArray();
            if (hints == null || hints.isEmpty()) {
                return array.toString();
            }
            for (ChannelHint hint : hints) {
                if (hint == null || TextUtils.isEmpty(hint.key)) {
                    continue;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.putOpt("key", hint.key);
                    object.putOpt("img_url", hint.imgUrl);
                    object.putOpt("desc", hint.desc);
                    array.put(object);
                } catch (JSONException e) {
                    Logger2.error(e);
                }
            }
            return array.toString();
        }

        /**
         * Returns an empty list for null or empty input. Non-object elements and objects without a
         * non-empty key are skipped, and a missing img_url or desc becomes "", so a hint parcelled
         * with null fields comes back with empty strings. If the text is not a JSON array, the
         * error is logged and the list stays empty.
         */
        private List<ChannelHint> parseHints(String rawHints) {
            List<ChannelHint> hints = new ArrayList<>();
            if (TextUtils.isEmpty(rawHints)) {
                return hints;
            }
            try {
                JSONArray array = new JSONArray(rawHints);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String key = object.optString("key", "");
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    ChannelHint hint = new ChannelHint();
                    hint.key = key;
                    hint.imgUrl = object.optString("img_url", "");
                    hint.desc = object.optString("desc", "");
                    hints.add(hint);
                }
            } catch (JSONException e) {
                Logger2.error(e);
            }
            return hints;
        }

        /**
         * 获取渠道图标。
         * @param shouldFixBalanced 为 true 时 ecard 渠道使用账户余额图标
         */
        public int getIconRes(boolean shouldFixBalanced) {
            // A switch on a String throws NullPointerException when channelType is null; unknown
            // types fall to the default user-center icon.
            switch (channelType) {
                case "bankcard":
                    return R.drawable.netease_mpay__img_src_pay_method_bankcard;
                case "epay":
                    return R.drawable.netease_mpay__img_src_pay_method_epay;
                case "yunshanfu":
                    return R.drawable.netease_mpay__img_src_pay_method_quickpass;
                case "weixinpay":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpay;
                case "tenpay":
                    return R.drawable.netease_mpay__img_src_pay_method_tenpay;
                case "alipay":
                    return R.drawable.netease_mpay__img_src_pay_method_alipay;
                case "ecard":
                    return shouldFixBalanced?
                            R.drawable.netease_mpay__img_src_pay_method_account_balance
                            : R.drawable.netease_mpay__img_src_pay_method_ecard;
                case "huabei":
                    return R.drawable.netease_mpay__img_src_pay_method_antcredit;
                case "mobilecard":
                    return R.drawable.netease_mpay__img_src_pay_method_mcard;
                case "alipayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_alipayqr;
                case "weixinpayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpayqr;
                default:
                    return R.drawable.netease_mpay__ic_usercenter_default;
            }
        }

        /**
         * 获取渠道展示给用户的价格。
         */
        public String getDisplayPrice() {
            // Same fallback as OrderInit.getAmount: overridePrice wins unless it is null or empty.
            return TextUtils.isEmpty(overridePrice) ? defaultPrice : overridePrice;
        }

        /**
         * 判断用户账户余额是否不足。
         */
        public boolean isBalanceInsufficient() {
            // Only ecard channels can be short, and && skips the price parsing for every other
            // type. Example: balance 100 with display price "12.34" gives 124 units, and 100 < 124
            // gives true.
            return "ecard".equals(channelType) && (balance < OrderInit.parseAmountUnits(getDisplayPrice()));
        }

        /**
         * 获取交易金额选项列表。
         */
        public int[] getAmountOptions() {
            // Missing, malformed or empty JSON, or any non-integer element, falls through to the
            // fixed default list below; a valid non-empty array such as [6,30] is returned as
            // parsed.
            try {
                JSONArray array = new JSONArray(amountOptionsJson);
                int len = array.length();
                if (len > 0) {
                    int[] options = new int[len];
                    for (int i = 0; i < len; ++i) {
                        options[i] = array.getInt(i);
                    }
                    return options;
                }
            } catch (JSONException | NullPointerException e) {
                Logger2.error(e);
            }
            return new int[] {10, 20, 30, 50, 100, 200, 300, 500};
        }

        /**
         * 尝试取出 pendingFlag
         */
        public boolean takePendingFlag() {
            // Reads and clears the flag, so each time the flag is set it yields true at most once.
            if (pendingFlag) {
                pendingFlag = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 尝试获取指定渠道对象，并在成功时取出 pendingFlag。
     * @param channelId 渠道id
     * @return 渠道存在且 pendingFlag 原先已设置时为 true
     */
    public boolean takeChannelFlag(String channelId) {
        // Looks the channel up by channelType through findChannelById; a missing channel leaves
        // nothing to clear and gives false.
        PayChannel channel = findChannelById(channelId);
        if (channel != null) {
            return channel.takePendingFlag();
        }
        return false;
    }
}
