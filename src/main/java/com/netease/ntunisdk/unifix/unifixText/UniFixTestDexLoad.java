/*
 * Exposes a single integer constant, testVersionCode, as a static value.
 */
package com.netease.ntunisdk.unifix.unifixText;

public class UniFixTestDexLoad {
    public static final int testVersionCode = 722409;
}
