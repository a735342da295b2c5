/*
 * Callback taking no argument and returning nothing.
 */
package com.netease.android.extension.func;

public interface NFunc0 {
    void call();
}
