/*
 * Static helpers for login screen text: titles built from the stored game name, email masking and
 * validation, and phone numbers converted between the stored "code-number" form and display form.
 * An empty or "86" country code counts as the default and is shown without a prefix.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.widget.WidgetUtils;

public class PhoneUtils {
    public static String getGameTitle(Context context, String appId, int resId) {
        return buildGameTitle(context, appId, resId, 1);
    }

    /**
     * An empty gameName falls back to a string resource. Template 1 formats with the name once;
     * templates 2 and 3 both pass it twice; any other template returns the resource unformatted.
     */
    public static String buildGameTitle(Context context, String appId, int resId, int template) {
        LoginConfig loginConfig = new AccountStore(context, appId).getConfigStore().getLoginConfig();
        String name;
        if (TextUtils.isEmpty(loginConfig.gameName)) {
            name = PluginHelper.getString(context, R.string.netease_mpay__game);
        } else {
            name = loginConfig.gameName;
        }

        switch (template) {
            case 1:
                return PluginHelper.getFormattedString(context, resId, name);
            case 2:
                return PluginHelper.getFormattedString(context, resId, name, name);
            case 3:
                return PluginHelper.getFormattedString(context, resId, name, name);
            default:
                return PluginHelper.getString(context, resId);
        }
    }

    /**
     * Any mode other than 1 returns the email unchanged.
     */
    public static String maskEmailForMode(String email, int mode) {
        if (mode == 1) {
            return WidgetUtils.substringBetween(email, null, "@");
        }
        return email;
    }

    /**
     * The default code is dropped, so ("86", "123") gives "123" while ("1", "555") gives "1-555".
     */
    public static String joinPhone(String countryCode, String number) {
        PhoneNumber phone = new PhoneNumber(countryCode, number);
        return phone.format();
    }

    public static boolean isValidEmail(String email) {
        String regex = "^([-a-zA-Z0-9_.%+]+@([-A-Za-z0-9]+\\.)+[A-Za-z]{2,4})$";
        return email.matches(regex);
    }

    public static String getServerMessage(Context context, String appId, int prefixResId, int channelType) {
        LoginChannels serverInfo = LoginChannels.load(context, appId);
        String idText = serverInfo.findEntry(channelType).resolveTitle(context);
        return PluginHelper.getFormattedString(context, prefixResId, idText);
    }

    /**
     * The literal text "null" counts as no value, as does an empty string.
     */
    public static boolean hasValue(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "null");
    }

    /**
     * Empty input gives null. A default code shows only the number; any other code is shown as
     * "+code number".
     */
    public static String formatDisplayPhone(String phone) {
        String displayPhone = null;
        if (!TextUtils.isEmpty(phone)) {
            PhoneNumber parsed = parsePhone(phone);
            if (isDefaultCountry(parsed.areaCode)) {
                displayPhone = parsed.number;
            } else {
                displayPhone = "+" + parsed.areaCode + " " + parsed.number;
            }
        }
        return displayPhone;
    }

    /**
     * An empty code defaults to "+86"; "1" gives "+1".
     */
    public static String withCountryPrefix(String countryCode) {
        return "+" + (TextUtils.isEmpty(countryCode) ? "86" : countryCode);
    }

    /**
     * Without a dash the whole string is the number and the code stays default.
     */
    public static PhoneNumber parsePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new PhoneNumber("", "");
        } else if (phone.contains("-")) {
            return new PhoneNumber(
                WidgetUtils.substringBetween(phone, null, "-"),
                WidgetUtils.substringBetween(phone, "-", null)
            );
        }
        return new PhoneNumber("", phone);
    }

    private static boolean isDefaultCountry(String countryCode) {
        return TextUtils.isEmpty(countryCode) || "86".equals(countryCode);
    }

    public static class PhoneNumber {
        public String areaCode;
        public String number;

        /**
         * A default code is normalized to "", so format and isDefaultCountry agree on it.
         */
        private PhoneNumber(String countryCode, String localNumber) {
            this.areaCode = PhoneUtils.isDefaultCountry(countryCode) ? "" : countryCode;
            this.number = localNumber;
        }

        private String format() {
            return isDefaultCountry(areaCode) ? number : (areaCode + "-" + number);
        }
    }
}
