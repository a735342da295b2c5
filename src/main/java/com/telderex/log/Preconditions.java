/*
 * Returns its argument unchanged or throws a NullPointerException with no message, letting callers
 * check and assign in one expression.
 */
package com.telderex.log;

public final class Preconditions {

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }
}
