package com.netease.payconfirm;

/**
 * The confirm server's address; mpay sets it through Config.changeServerUrl.
 */
public final class ApiHost {
    public static String hostUrl = "http://127.0.0.1:18721";

    private ApiHost() {
    }
}
