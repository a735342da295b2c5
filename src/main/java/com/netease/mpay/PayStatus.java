/*
 * Treats status codes 0 and 3 as successful payment outcomes.
 */
package com.netease.mpay;

public final class PayStatus {
    public static boolean isSuccessStatus(int status) {
        return status == 0 || status == 3;
    }
}
