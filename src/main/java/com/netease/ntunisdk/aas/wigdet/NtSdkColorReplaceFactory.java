/*
 * Supplies color-replacement callbacks for NtSdkTagParser. Both factory methods return a callback
 * whose replace2Color returns null for any tag.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

public class NtSdkColorReplaceFactory {

    public static NtSdkTagParser.OnColorReplacement replace2H21(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {

            @Override
            public Integer replace2Color(String colorTag) {
                // Returns null whatever colorTag is given.
                return null;
            }
        };
    }

    public static NtSdkTagParser.OnColorReplacement replace2H22(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {

            @Override
            public Integer replace2Color(String colorTag) {
                return null;
            }
        };
    }
}
