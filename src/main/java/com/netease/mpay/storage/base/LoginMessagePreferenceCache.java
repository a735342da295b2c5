/*
 * A PrefsStore subclass that hands the given file and its login-message prefix resource id to the
 * parent constructor.
 */
package com.netease.mpay.storage.base;

import android.content.Context;

import com.netease.mpay.R;

public class LoginMessagePreferenceCache extends PrefsStore {

    protected LoginMessagePreferenceCache(Context context, String file) {
        super(context, file, R.string.netease_mpay__login_message_shared_preference_file_key_prefix);
    }
}
