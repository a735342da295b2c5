/*
 * Callback that takes one argument of type T and returns nothing.
 */
package com.netease.android.extension.func;

public interface NFunc1<T> {
    void call(T t);
}
