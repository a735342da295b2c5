/*
 * Static logging front for S.LOG: d and i write at info level only when showLog allows it, while e
 * always writes the error.
 */
package com.netease.httpdns.log;

import com.netease.httpdns.util.S;

public class DNSLog {
    public static void d(String msg) {
        if (S.LOG.showLog()) {
            S.LOG.i(msg);
        }
    }

    public static void i(String msg) {
        if (S.LOG.showLog()) {
            S.LOG.i(msg);
        }
    }

    public static void e(String msg) {
        S.LOG.e(msg);
    }
}
