/*
 * True when the package manager, reached through the app context holder, lists the system feature
 * string checked in computeEnabled.
 */
package meltefen;

public class OppoHeteromorphismChecker extends CachedBooleanCondition {
    public OppoHeteromorphismChecker() {
    }

    @Override
    public boolean computeEnabled() {
        return AppContextHolder.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
