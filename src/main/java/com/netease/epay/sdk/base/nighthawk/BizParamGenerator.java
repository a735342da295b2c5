/*
 * Copies the four given values into a new NightHawkParams without checks, so nulls pass through
 * unchanged.
 */
package com.netease.epay.sdk.base.nighthawk;

/** Builds the NightHawk reports of the SDK's businesses. */
public class BizParamGenerator {
    public static NightHawkParams genFailParams(String source, String level, String errorCode, String errorMsg) {
        NightHawkParams p = new NightHawkParams();
        p.source = source;
        p.level = level;
        p.errorCode = errorCode;
        p.errorMsg = errorMsg;
        return p;
    }
}
