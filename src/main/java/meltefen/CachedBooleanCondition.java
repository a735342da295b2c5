/*
 * Computes a boolean once through the subclass's computeEnabled and returns the stored value from
 * isEnabled after that.
 */
package meltefen;

public abstract class CachedBooleanCondition implements EmptyMarker {
    public boolean initialized = false;
    /**
     * This initializer calls isEnabled while the object is being built, before any subclass fields
     * are set, so computeEnabled runs at that point.
     */
    public boolean enabled = isEnabled();

    public abstract boolean computeEnabled();

    public boolean isEnabled() {
        if (!initialized) {
            enabled = computeEnabled();
            initialized = true;
        }

        return  enabled;
    }
}
