/*
 * A CachedBooleanCondition whose computed value is true on every call.
 */
package meltefen;

public class AlwaysAllowedAction extends CachedBooleanCondition {
    @Override
    public boolean computeEnabled() {
        return true;
    }
}
