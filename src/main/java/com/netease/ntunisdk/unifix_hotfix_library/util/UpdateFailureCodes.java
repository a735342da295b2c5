/*
 * Packs a major and a minor version number into one failure code and logs it.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

public final class UpdateFailureCodes {

    /**
     * major_version * 1000 + minor_version
     */
    public static synchronized int buildFailureCode(final int major,
                                                    final int minor) {
        // For example, major 3 and minor 42 give 3042.
        final int code = major * 1000 + minor;
        LogUtil.i("ShareUpdateFilter", "failure code: " + code);
        return code;
    }
}
