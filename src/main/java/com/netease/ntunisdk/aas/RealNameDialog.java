/*
 * Single-method hook for showing a real-name prompt, returning a boolean result.
 */
package com.netease.ntunisdk.aas;

public interface RealNameDialog {
    boolean showRealName(boolean comeFromRealnameUI, boolean needForceTip, String extra);
}
