package com.valtetor.cloud.game.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;

import java.util.UUID;

/**
 * Takes the launch extras into the session: "uid" picks the game session to open, "createNew"
 * asks for a new one; without either the last session is opened again (a first one is made).
 */
public final class LaunchHelper {

    private static final String KEY_LAST_UID = "sp_last_uid";

    private LaunchHelper() {
    }

    public static void consume(Intent intent) {
        String uid = intent == null ? null : intent.getStringExtra("uid");
        String createNew = intent == null ? null : intent.getStringExtra("createNew");
        if (!TextUtils.isEmpty(createNew)) {
            uid = UUID.randomUUID().toString();
        } else if (TextUtils.isEmpty(uid)) {
            uid = SPUtils.getInstance().getString(KEY_LAST_UID, "");
            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString();
            }
        }
        SPUtils.getInstance().put(KEY_LAST_UID, uid);
        GameConfig.getInstance().setCurrentUid(uid);
    }
}
