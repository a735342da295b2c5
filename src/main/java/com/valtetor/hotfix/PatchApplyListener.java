/*
 * Told whether a patch was applied; msg carries the error text or the installed path.
 */
package com.valtetor.hotfix;

public interface PatchApplyListener {

    void onPatchApplied(boolean success, String msg);
}
