/*
 * A PrefsStore whose files use the login-preference prefix resource. migrate chooses the sandbox
 * or production key string from ServerConfig.isSandbox, then passes it with that same prefix to
 * the inherited migratePrefsFile.
 */
package com.netease.mpay.storage.base;

import android.content.Context;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;

public class LoginPreferenceCache extends PrefsStore {

    protected LoginPreferenceCache(Context context, String file) {
        super(context, file, R.string.netease_mpay__login_shared_preference_file_key_prefix);
    }

    public static void migrate(Context context, String file) {
        String key = PluginHelper.getString(context,
                ServerConfig.isSandbox ? R.string.netease_mpay__login_shared_preference_file_key_sandbox : R.string.netease_mpay__login_shared_preference_file_key);
        migratePrefsFile(context, file, R.string.netease_mpay__login_shared_preference_file_key_prefix, key);
    }
}
