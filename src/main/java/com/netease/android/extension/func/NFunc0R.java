/*
 * Supplier-style function with no argument that returns a value of type R.
 */
package com.netease.android.extension.func;

public interface NFunc0R<R> {
    R call();
}
