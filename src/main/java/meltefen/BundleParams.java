/*
 * Reads int and boolean values from the inherited data object, returning the caller's default
 * whenever data is null.
 */
package meltefen;

public class BundleParams extends BaseLoginEvent {

    @Override
    public int getInt(String key, int defaultValue) {
        return data != null ? data.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return data != null ? data.getBoolean(key, defaultValue) : defaultValue;
    }
}
