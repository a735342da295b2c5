/*
 * Holds a token, user id and session key with start and expire times under keys "0" to "4", and
 * judges from them whether the record can be used.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import java.util.HashMap;

public class TimedPayload extends BaseRecord{
    public String token;
    public String userId;
    public String sessionKey;
    public long startTime;
    public long expireTime;

    @Override
    void save(HashMap<String, String> dest) {
        putString(dest, "0", token);
        putString(dest, "1", userId);
        putString(dest, "2", sessionKey);
        putLong(dest, "3", startTime);
        putLong(dest, "4", expireTime);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams params) {
        token = getString(src, "0");
        userId = getString(src, "1");
        sessionKey = getString(src, "2");
        // Missing times load as 0, which makes isValid return false.
        startTime = getLong(src, "3", 0L);
        expireTime = getLong(src, "4", 0L);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token)
                && startTime > 0L;
    }

    public boolean isExpired() {
        // The record counts as expired when it is invalid or when startTime is not before
        // expireTime; for example, start 100 and expire 100 is expired.
        return !isValid()
                || startTime >= expireTime;
    }
}
