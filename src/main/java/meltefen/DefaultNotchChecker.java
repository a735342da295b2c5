/*
 * Notch check that always computes false, so no notch is reported.
 */
package meltefen;

public class DefaultNotchChecker extends CachedBooleanCondition {
    @Override
    public boolean computeEnabled() {
        return false;
    }
}
