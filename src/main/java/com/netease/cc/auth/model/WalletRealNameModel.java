package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

import meltefen.StringUtil;

/**
 * The name and ID number the user's wallet already holds; usable when they may be used for the
 * real-name check without typing them again. Shown only in shielded form.
 */
public class WalletRealNameModel extends JsonModel {
    public String name;
    public String num;
    public boolean usable;

    public static WalletRealNameModel parseWalletRealNameInfoFromJsonStr(String json) {
        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        }
        return JsonModel.parseObject(json, WalletRealNameModel.class);
    }

    public static boolean valid(WalletRealNameModel model) {
        return model != null && StringUtil.isNotEmptyOrNull(model.name) && StringUtil.isNotEmptyOrNull(model.num);
    }

    /** Every character but the last one hidden. */
    public String shieldedName() {
        return shield(name, 0, 1);
    }

    /** First and last characters kept. */
    public String shieldedNum() {
        return shield(num, 1, 1);
    }

    private static String shield(String text, int head, int tail) {
        if (text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }
}
