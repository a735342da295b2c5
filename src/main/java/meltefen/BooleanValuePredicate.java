/*
 * RxJava predicate that returns the Boolean it is given, so only true values pass.
 */
package meltefen;

import io.reactivex.functions.Predicate;

public final class BooleanValuePredicate implements Predicate<Boolean> {

    @Override
    public boolean test(Boolean aBoolean) throws Exception {
        return aBoolean;
    }
}
