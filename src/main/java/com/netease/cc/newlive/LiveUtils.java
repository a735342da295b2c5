/*
 * Contract through which callers route log messages into a named file.
 */
package com.netease.cc.newlive;

public interface LiveUtils {

    public void log2File(String filename, String msg);
}
