/*
 * Sorts integer login types into overlapping groups with static predicates and maps each type to a
 * display name. The numbers are written out in each method with no shared constants, so a new type
 * must be added by hand to every group it belongs to.
 */
package com.netease.mpay.logintype;

import com.netease.mpay.widget.net.HttpStackFactory;

public class LoginTypes {
    public static boolean isPrivilegedType(int loginType) {
        // Shares most members with isRestrictedType, but also includes 14, 22 and 25 and leaves
        // out 2.
        return 4 == loginType ||
                5 == loginType ||
                19 == loginType ||
                10 == loginType ||
                9 == loginType ||
                3 == loginType ||
                22 == loginType ||
                18 == loginType ||
                20 == loginType ||
                21 == loginType ||
                23 == loginType ||
                25 == loginType ||
                26 == loginType ||
                14 == loginType;
    }

    public static boolean isRestrictedType(int loginType) {
        // Differs from isPrivilegedType by including 2 and leaving out 14, 22 and 25.
        return 4 == loginType ||
                5 == loginType ||
                19 == loginType ||
                10 == loginType ||
                9 == loginType ||
                3 == loginType ||
                18 == loginType ||
                20 == loginType ||
                21 == loginType ||
                2 == loginType ||
                26 == loginType ||
                23 == loginType;
    }

    public static boolean isBattleNet(int loginType) {
        // 18 is the type that getLoginTypeName names "battle_net".
        return 18 == loginType;
    }

    public static boolean isSpecialType(int loginType) {
        return 9 == loginType ||
                18 == loginType ||
                21 == loginType;
    }

    public static boolean isMobileType(int loginType) {
        // Unlike isMobileOnly, this covers 1 and 7 rather than 7 and 14.
        return 1 == loginType || 7 == loginType;
    }

    public static boolean isAvailableType(int loginType) {
        // Type 2 is never available. Every other type depends only on
        // HttpStackFactory.isSupported(), so they all fail together when it returns false.
        return 2 != loginType &&
                HttpStackFactory.isSupported();
    }
    public static boolean isExternalType(int loginType) {
        return 2 == loginType ||
                5 == loginType ||
                6 == loginType;
    }

    public static boolean isGuestOrMobile(int loginType) {
        // The union of type 2, isMobileType and isMobileOnly, that is 1, 2, 7 and 14.
        return 2 == loginType ||
                1 == loginType ||
                7 == loginType ||
                14 == loginType;
    }

    public static boolean isMobileOnly(int loginType) {
        return 7 == loginType ||
                14 == loginType;
    }

    // Unknown login types are named by their number.
    public static String getLoginTypeName(int loginType) {
        // Numbers the predicates test but the switch does not list, such as 22, 25 and 26, fall to
        // the default; for example, 22 gives "22".
        switch (loginType) {
            case 10001:
                return "more";
            case 4:
                return "facebook";
            case 5:
                return "google";
            case 19:
                return "yixin";
            case 10:
                return "qq";
            case 3:
                return "weibo";
            case 9:
                return "weixin";
            case 2:
                return "guest";
            case 7:
                return "mobile";
            case 1:
                return "";
            case 6:
                return "external_user";
            case 18:
                return "battle_net";
            case 21:
                return "douyin";
            case 20:
                return "xian_liao";
            case 23:
                return "mo_wang";
            case 14:
                return "mobile2";
            case 17:
                return "qrcode";
            default:
                return String.valueOf(loginType);
        }
    }
}
