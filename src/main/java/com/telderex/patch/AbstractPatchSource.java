/*
 * Base patch source that reports the totalSize field and treats every context as supported.
 */
package com.telderex.patch;

import android.content.Context;

public abstract class AbstractPatchSource implements PatchSource {
    public long totalSize = 0;

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }
}
