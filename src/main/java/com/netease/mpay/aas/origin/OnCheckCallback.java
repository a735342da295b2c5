/*
 * Single-method callback taking two flags and a message and returning a boolean.
 */
package com.netease.mpay.aas.origin;

public interface OnCheckCallback {
    boolean onCheck(boolean request, boolean connectFail, String errMsg);
}
