/*
 * Two helpers for the hot-patch code: reading the installed native ABI by reflection, and turning
 * YiKeTinkerReport codes into log text.
 */
package com.telderex.micro.hotsdk.utils;

import android.content.Context;

import com.telderex.micro.hotsdk.reporter.YiKeTinkerReport;

import java.lang.reflect.Field;

public class Utils {

    /**
     * The ABI the app's native libraries were installed for (ApplicationInfo.primaryCpuAbi), or
     * null when it can't be read.
     */
    public static String getCurrentABI(Context context) {
        try {
            // primaryCpuAbi is not part of the public SDK, so it is looked up by name; any
            // failure, including a missing field, gives null.
            Field abi = context.getApplicationInfo().getClass().getField("primaryCpuAbi");
            return (String) abi.get(context.getApplicationInfo());
        } catch (Exception e) {
            return null;
        }
    }

    public static String code2Reason(int code) {
        switch (code) {
            case YiKeTinkerReport.KEY_APPLY_START:
                return "patch apply start";
            case YiKeTinkerReport.KEY_APPLIED_SUCCESS:
                return "patch apply success";
            case YiKeTinkerReport.KEY_APPLIED_FAIL:
                return "patch apply fail";
            default:
                // Unknown codes keep their number, so 7 gives "unknown code 7".
                return "unknown code " + code;
        }
    }
}
