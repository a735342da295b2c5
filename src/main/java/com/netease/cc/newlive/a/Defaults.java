/*
 * Holds one shared, mutable static integer whose starting value is 1.
 */
package com.netease.cc.newlive.a;

public class Defaults {
    public static int defaultValue = 1;
}
