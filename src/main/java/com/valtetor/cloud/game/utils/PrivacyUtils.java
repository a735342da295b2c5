package com.valtetor.cloud.game.utils;

import com.blankj.utilcode.util.SPUtils;

public final class PrivacyUtils {

    private PrivacyUtils() {
    }

    /**
     * Whether the user agreed to the privacy protocol (stored when the protocol dialog is agreed).
     */
    public static boolean isAgreed() {
        return SPUtils.getInstance().getBoolean("sp_user_agree_protocol", false);
    }
}
