/*
 * Marker for the procedure-check response; build returns a new empty instance and reads nothing
 * from value.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

public class ProcedureCheckResult {
    public static ProcedureCheckResult build(String value) {
        ProcedureCheckResult result = new ProcedureCheckResult();
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        return result;
    }
}
