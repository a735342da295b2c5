/*
 * Reads int and boolean values from the inherited data bundle, returning the caller's default when
 * a key is absent.
 */
package meltefen;

public class BundleParams extends BaseLoginEvent {

    @Override
    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // A null bundle yields the default instead of a read.
        return data != null ? data.getBoolean(key, defaultValue) : defaultValue;
    }
}
