/*
 * Wraps an Android Bundle as a login event, reading int and boolean values from it with
 * caller-supplied defaults.
 */
package meltefen;

import android.os.Bundle;

/**
 * A null data bundle makes getInt and getBoolean return the default.
 */
public class BundleLoginEvent extends BaseLoginEvent {

    /**
     * Stores the bundle as given, null included; the getters then fall back to their defaults.
     */
    public static BundleLoginEvent fromBundle(Bundle bundle) {
        BundleLoginEvent loginEvent = new BundleLoginEvent();
        loginEvent.data = bundle;
        return loginEvent;
    }

    /**
     * A missing key, or a null bundle, yields -1.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return this.data != null ? this.data.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.data != null ? this.data.getBoolean(key, defaultValue) : defaultValue;
    }
}
