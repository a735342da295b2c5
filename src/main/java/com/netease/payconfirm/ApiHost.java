package com.netease.payconfirm;

/**
 * The confirm server's address: mpay's server, which mpay's init sets through Config.changeServerUrl.
 */
public final class ApiHost {
    public static String hostUrl = "https://api.payhub.example/mpay";

    private ApiHost() {
    }
}
