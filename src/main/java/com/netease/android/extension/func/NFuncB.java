/*
 * Callback that takes one boolean and returns nothing.
 */
package com.netease.android.extension.func;

public interface NFuncB {
    void call(boolean b);
}
