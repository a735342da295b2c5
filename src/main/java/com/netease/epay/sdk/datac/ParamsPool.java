package com.netease.epay.sdk.datac;

/** Where the SDK's tracking goes: the host app's id, and the upload address once one is set. */
public class ParamsPool {
    public static String appID;
    public static String sentryURL;
}
