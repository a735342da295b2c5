package com.netease.mpay.aas.origin.wigdet;

import android.content.Context;

/**
 * Colour rules for tagged anti-addiction texts.
 */
public class TagParsers {

    /**
     * Keeps every tag's own colour.
     */
    public static NtSdkTagParser.OnColorReplacement createIgnoringParser(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {
            @Override
            public Integer replace2Color(String colorTag) {
                return null;
            }
        };
    }
}
