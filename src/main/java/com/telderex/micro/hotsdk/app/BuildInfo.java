/*
 * Holds two mutable static strings: a platform value and a Tinker id.
 */
package com.telderex.micro.hotsdk.app;

public class BuildInfo {

    public static String PLATFORM = "all";

    public static String TINKER_ID = "1.0";
}
