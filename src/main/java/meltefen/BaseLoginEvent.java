/*
 * Login event that carries its values in a Bundle, with subclasses deciding how getInt and
 * getBoolean read them and fall back to defaults.
 */
package meltefen;

import android.os.Bundle;

public abstract class BaseLoginEvent {

    public Bundle data;

    public abstract int getInt(String key, int defaultValue);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    @Override
    public String toString() {
        return "BaseLoginEvent{" +
                "data=" + data +
                '}';
    }
}
