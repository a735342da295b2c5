/*
 * Holds two values that cannot be changed; findApkSigningBlock returns the block with its offset.
 */
package com.telderex.micro.walle.read;

final class Pair<A, B> {
    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    A getFirst() {
        return first;
    }

    B getSecond() {
        return second;
    }
}
