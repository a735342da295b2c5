/*
 * Function from one argument of type T to a result of type R.
 */
package com.netease.android.extension.func;

public interface NFunc1R<T, R> {
    R call(T t);
}
