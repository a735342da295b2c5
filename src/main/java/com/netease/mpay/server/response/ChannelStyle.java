/*
 * Maps a login channel id to its display resources (title string, text color, button images, icon)
 * and to two flags, available and badge, which LoginEntry.isVisible reads. forChannel builds each
 * style once and keeps it in a static cache, so the dismissed list and SDK checks are read only on
 * the first lookup of an id. dismiss records the id in a static list and also clears the badge on
 * a style that is already cached. Both static collections are created lazily on first use.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.widget.ChannelFlags;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelStyle {
    /**
     * False for every id the switch in forChannel lists except 10001, and true for 10001 and for
     * unlisted ids; isVisible needs it false before the badge can show an entry.
     */
    boolean available;
    /**
     * For most listed channels this starts as "not dismissed", and for SDK-backed channels it also
     * needs SdkSupportUtils.isSdkAvailable; dismiss clears it.
     */
    boolean badge;
    int channelId;
    int titleRes;
    int textColorRes;
    int imageRes;
    int selectedImageRes;
    int iconRes;
    /**
     * Keyed by channel id; a key mapped to null counts as a miss in forChannel and is rebuilt.
     */
    static HashMap<Integer, ChannelStyle> cache;
    /**
     * May hold the same id more than once, since dismiss appends without checking.
     */
    static ArrayList<Integer> dismissedIds;

    /**
     * Fallback for unlisted ids: available and badge true, title resource 0, black text, default
     * button and icon.
     */
    private ChannelStyle(int channelId) {
        this(channelId, true, true, 0, R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_default, R.drawable.netease_mpay__img_src_icon_default);
    }

    /**
     * Uses one drawable for both the normal and the selected button image.
     */
    private ChannelStyle(int channelId, boolean available, boolean badge, int titleRes, int textColorRes, int buttonRedId, int iconResId) {
        this(channelId, available, badge, titleRes, textColorRes, buttonRedId, buttonRedId, iconResId);
    }

    /**
     * buttonSelectedId comes before buttonRedId here; imageRes takes buttonRedId and
     * selectedImageRes takes buttonSelectedId.
     */
    private ChannelStyle(int channelId, boolean available, boolean badge, int titleRes, int textColorRes, int buttonSelectedId, int buttonRedId, int iconResId) {
        this.channelId = channelId;
        this.available = available;
        this.badge = badge;
        this.titleRes = titleRes;
        this.textColorRes = textColorRes;
        this.imageRes = buttonRedId;
        this.selectedImageRes = buttonSelectedId;
        this.iconRes = iconResId;
    }

    public static ChannelStyle forChannel(Context context, int channelId) {
        if (null == cache) {
            cache = new HashMap<>();
        }
        // A cached style is returned as it is, so later changes to the dismissed list or to SDK
        // presence do not reach it; only dismiss edits a cached style.
        if (null != cache.get(channelId)) {
            return cache.get(channelId);
        }
        ChannelStyle style;
        // This local goes into the badge argument, not the available field. For example, channel 5
        // that is not dismissed but lacks its SDK gets badge false and available false, so its
        // entry stays hidden unless it has a tip.
        boolean available = !isDismissed(channelId);
        switch (channelId) {
            case 2:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_guest, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_visitor, R.drawable.netease_mpay__img_src_icon_visitor);
                break;
            case 7:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_mobile, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_phone, R.drawable.netease_mpay__img_src_icon_phone);
                break;
            case 14:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_mobile, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_phone02, R.drawable.netease_mpay__img_src_icon_phone02);
                break;
            case 5:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_google, R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_google, R.drawable.netease_mpay__img_src_icon_google);
                break;
            case 4:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_facebook, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_facebook, R.drawable.netease_mpay__img_src_icon_facebook);
                break;
            case 3:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_weibo, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_weibo, R.drawable.netease_mpay__img_src_icon_weibo);
                break;
            case 10:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_qq, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_qq, R.drawable.netease_mpay__img_src_icon_qq);
                break;
            case 21:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_douyin, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_douyin, R.drawable.netease_mpay__img_src_icon_douyin);
                break;
            // The only listed id with available true, so isVisible shows it only when it has a
            // tip; it has no icon (0).
            case 10001:
                style = new ChannelStyle(channelId, true, true, R.string.netease_mpay__login_channel_more, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_more, 0);
                break;
            case 1:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_urs, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_163, R.drawable.netease_mpay__img_src_icon_163);
                break;
            case 9:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_weixin, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_wechat, R.drawable.netease_mpay__img_src_icon_wechat);
                break;
            // The only case that uses the eight-argument constructor, so its selected image
            // differs from its normal button image.
            case 26:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_douyin_cloud, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_icon_douyin_cloud, R.drawable.netease_mpay__img_src_btn_douyin, R.drawable.netease_mpay__img_src_icon_douyin);
                break;
            case 24:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_dashen, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_dashen, R.drawable.netease_mpay__img_src_icon_dashen);
                break;
            case 19:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_yixin, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_yixin, R.drawable.netease_mpay__img_src_icon_yixin);
                break;
            case 25:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_neteaseoauth, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_163, R.drawable.netease_mpay__img_src_icon_163);
                break;
            case 18:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_battlenet, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_battlenet, R.drawable.netease_mpay__img_src_icon_battlenet);
                break;
            case 23:
                style = new ChannelStyle(channelId, false, available && SdkSupportUtils.isSdkAvailable(context, channelId), R.string.netease_mpay__login_channel_mowang, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_mowang, R.drawable.netease_mpay__img_src_icon_mowang);
                break;
            case 22:
                style = new ChannelStyle(channelId, false, available, R.string.netease_mpay__login_channel_apple, R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_apple, R.drawable.netease_mpay__img_src_icon_apple);
                break;
            // The QR code channel ignores the dismissed list; its badge comes from
            // ChannelFlags.isEnabled() alone.
            case 17:
                style = new ChannelStyle(channelId, false, ChannelFlags.isEnabled(), R.string.netease_mpay__login_channel_qrcode, R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_qrcode, R.drawable.netease_mpay__img_src_icon_qrcode);
                break;
            default:
                style = new ChannelStyle(channelId);
                break;
        }
        // The default style is stored too, so each id runs the switch once for as long as the
        // cache lives.
        cache.put(channelId, style);
        return style;
    }

    /**
     * Affects both kinds of lookup: the recorded id changes forChannel's first build, and a style
     * that is already cached loses its badge.
     */
    public static void dismiss(int channelId) {
        if (null == dismissedIds) {
            dismissedIds = new ArrayList<>();
        }
        dismissedIds.add(channelId);
        if (null != cache) {
            final ChannelStyle style = cache.get(channelId);
            if (null != style && style.badge) {
                style.badge = false;
            }
            // When no style was cached, this stores a null value; forChannel treats that as a miss
            // and builds the style with the dismissal applied.
            cache.put(channelId, style);
        }
    }

    private static boolean isDismissed(int channelId) {
        if (null == dismissedIds) {
            return false;
        }
        for (Integer i : dismissedIds) {
            if (null == i) {
                continue;
            }
            // i is an Integer and channelId is an int, so i is unboxed and compared by value; the
            // null check above keeps unboxing from throwing.
            if (i == channelId) {
                return true;
            }
        }
        return false;
    }
}
