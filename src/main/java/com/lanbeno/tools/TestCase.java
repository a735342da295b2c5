/*
 * Runs the zip fingerprint tool on two builds, a debug package and a re-signed copy, so their
 * printed hashes can be compared.
 */
package com.lanbeno.tools;

public class TestCase {

    public static void main(String[] args) {
        String[] _args = { "-i", "D:\\unisdk_libproject\\MHUniSDKExample\\bin\\MHUniSDKExample-debug.apk" };
        ZipPrint.main(_args);
        String[] _args2 = { "-i", "D:\\unisdk_libproject\\MHUniSDKExample\\bin\\MHUniSDKExample-debug-resign-v2.apk" };
        ZipPrint.main(_args2);
    }

}
