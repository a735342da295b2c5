/*
 * Carries a screen's start arguments through an Intent's extras. The Intent constructor reads the
 * game id, channel and SDK config into an AccountParams source. toBundle writes that source back,
 * then lets the subclass add its own fields through writeToBundle. The static helpers read and
 * write single extras keyed by an IntentExtraKey's ordinal string. They return null, -1 or false
 * when the intent, its extras or the key is absent, and skip null strings, serializables and
 * parcelables on write.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a screen is started with: the game, app channel and SDK config it works for (its source),
 * and the subclass's own fields. Everything goes through the intent's extras, keyed by
 * IntentExtraKey; callbacks go only as ids of the LoginManager registries.
 */
public abstract class BaseIntentParams {

    /**
     * The game id, app channel and SDK config a call was made with.
     */
    public static class AccountParams implements Serializable {
        public String appId;
        public String channel;
        /**
         * Travels as a serializable extra and is cast back from one, so MpayConfig has to stay
         * Serializable.
         */
        public MpayConfig config;

        public AccountParams(String appId, String channel, MpayConfig config) {
            this.appId = appId;
            this.channel = channel;
            this.config = config;
        }
    }

    /**
     * Null only when a subclass passes a null AccountParams; every getter below checks for that.
     */
    private final AccountParams source;

    /**
     * Missing extras give null appId, channel or config. The MPAY_CONFIG extra must be absent or
     * an MpayConfig, because it is cast.
     */
    protected BaseIntentParams(Intent intent) {
        MpayConfig config = (MpayConfig) getSerializable(intent, IntentExtraKey.MPAY_CONFIG);
        source = new AccountParams(getString(intent, IntentExtraKey.GAME_ID), getString(intent, IntentExtraKey.CHANNEL), config);
    }

    protected BaseIntentParams(AccountParams source) {
        this.source = source;
    }

    /**
     * Shares the other params' source object rather than copying it.
     */
    protected BaseIntentParams(BaseIntentParams base) {
        this.source = base.source;
    }

    public AccountParams getSource() {
        return source;
    }

    public String getGameId() {
        return source == null ? null : source.appId;
    }

    public String getAppId() {
        return getGameId();
    }

    /**
     * Returns the game id as well, the same value as getAppId.
     */
    public String getAppKey() {
        return getGameId();
    }

    public String getChannel() {
        return source == null ? null : source.channel;
    }

    /**
     * Returns the channel value.
     */
    public String getAppSecret() {
        return getChannel();
    }

    public MpayConfig getConfig() {
        return source == null ? null : source.config;
    }

    /**
     * Never null. When no config is held, each call builds a new default MpayConfig, so changes
     * made to that result are not kept.
     */
    public MpayConfig getSdkConfig() {
        MpayConfig config = getConfig();
        return config == null ? new MpayConfig() : config;
    }

    /**
     * The subclass's own fields; the source is written by toBundle.
     */
    protected void writeToBundle(Bundle bundle) {
    }

    /**
     * The source is written first, so a subclass that writes the same key in writeToBundle
     * overwrites it.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (source != null) {
            put(bundle, IntentExtraKey.GAME_ID, source.appId);
            put(bundle, IntentExtraKey.CHANNEL, source.channel);
            if (source.config != null) {
                // A null config leaves the key absent, and the reading constructor then gets null.
                bundle.putSerializable(IntentExtraKey.MPAY_CONFIG.ordinalString(), source.config);
            }
        }
        writeToBundle(bundle);
        return bundle;
    }

    public static void setActivityType(Intent intent, ActivityLauncher.ActivityType type) {
        // Stores the enum ordinal, so writer and reader must share the same ActivityType order;
        // reordering the constants changes which screen a stored number maps to.
        intent.putExtra(IntentExtraKey.ACTIVITY2LOAD.ordinalString(), type.ordinal());
    }

    /**
     * The screen the shell activity is to host, or null when the intent names none.
     */
    public static ActivityLauncher.ActivityType getActivityType(Intent intent) {
        // A missing extra reads as -1 and fails the range check, which gives null. For example,
        // index 2 with three types returns types[2], while index 3 returns null.
        int index = getInt(intent, IntentExtraKey.ACTIVITY2LOAD);
        ActivityLauncher.ActivityType[] types = ActivityLauncher.ActivityType.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }

    private static Bundle extras(Intent intent) {
        return intent == null ? null : intent.getExtras();
    }

    public static String getString(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? null : extras.getString(key.ordinalString());
    }

    /**
     * A missing int is -1.
     */
    public static int getInt(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? -1 : extras.getInt(key.ordinalString(), -1);
    }

    /**
     * A missing long is -1, the id of no callback.
     */
    public static long getLong(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? -1L : extras.getLong(key.ordinalString(), -1L);
    }

    public static boolean getBoolean(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras != null && extras.getBoolean(key.ordinalString(), false);
    }

    public static Serializable getSerializable(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? null : extras.getSerializable(key.ordinalString());
    }

    public static Parcelable getParcelable(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? null : extras.getParcelable(key.ordinalString());
    }

    public static Object getExtra(Intent intent, IntentExtraKey key) {
        Bundle extras = extras(intent);
        return extras == null ? null : extras.get(key.ordinalString());
    }

    public static ArrayList<?> getList(Intent intent, IntentExtraKey key) {
        // Any extra that is not an ArrayList, including a missing one, gives null rather than a
        // cast error.
        Object value = getExtra(intent, key);
        return value instanceof ArrayList ? (ArrayList<?>) value : null;
    }

    /**
     * A null string is not stored, so a later getString finds the key absent and returns null,
     * just as if it had never been set.
     */
    public static void put(Bundle bundle, IntentExtraKey key, String value) {
        if (value != null) {
            bundle.putString(key.ordinalString(), value);
        }
    }

    public static void putString(Bundle bundle, IntentExtraKey key, String value) {
        put(bundle, key, value);
    }

    public static void put(Bundle bundle, IntentExtraKey key, int value) {
        bundle.putInt(key.ordinalString(), value);
    }

    public static void put(Bundle bundle, IntentExtraKey key, long value) {
        bundle.putLong(key.ordinalString(), value);
    }

    public static void put(Bundle bundle, IntentExtraKey key, boolean value) {
        bundle.putBoolean(key.ordinalString(), value);
    }

    /**
     * Unlike the Bundle overloads, this writes straight into the intent's extras.
     */
    public static void put(Intent intent, IntentExtraKey key, boolean value) {
        intent.putExtra(key.ordinalString(), value);
    }

    public static void put(Bundle bundle, IntentExtraKey key, Serializable value) {
        if (value != null) {
            bundle.putSerializable(key.ordinalString(), value);
        }
    }

    public static void put(Bundle bundle, IntentExtraKey key, Parcelable value) {
        if (value != null) {
            bundle.putParcelable(key.ordinalString(), value);
        }
    }
}
