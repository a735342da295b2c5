/*
 * Reads int and boolean values from the inherited data object, falling back to defaults when data
 * is null.
 */
package meltefen;

public class DefaultBundleParams extends BaseLoginEvent {
    /**
     * Returns -1 when the key is missing or data is null.
     */
    public int readInt(String key) {
        return getInt(key, -1);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return data != null ? data.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return data != null ? data.getBoolean(key, defaultValue) : defaultValue;
    }
}
