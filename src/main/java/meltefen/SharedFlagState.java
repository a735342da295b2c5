/*
 * Process-wide flag held in a static instance. computeEnabled and isEnabled both read the static
 * instance's ready flag, not this object's own, so every object reports the same value.
 */
package meltefen;

import androidx.core.util.Pair;

import java.util.concurrent.atomic.AtomicBoolean;

public class SharedFlagState extends CachedBooleanCondition {
    public static SharedFlagState instance = new SharedFlagState();
    public AtomicBoolean ready;

    public SharedFlagState() {
        Integer zero = 0;
        // The flag starts false and stays so until something sets it.
        ready = new AtomicBoolean(false);
        Pair.create(zero, zero);
    }

    @Override
    public boolean computeEnabled() {
        return instance.ready.get();
    }

    @Override
    public boolean isEnabled() {
        // The null check looks at this object's field, but the returned value comes from the
        // static instance.
        return ready != null ? instance.ready.get() : false;
    }
}
