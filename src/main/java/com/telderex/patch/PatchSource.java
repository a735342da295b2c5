package com.telderex.patch;

import android.content.Context;

import com.telderex.entity.PatchBean;

import java.util.List;

public interface PatchSource {

    boolean isSupported(Context context);

    /**
     * The last argument's meaning is up to each implementation.
     */
    List<PatchBean> loadPatches(Context context, String versionName, boolean downloadData);

    /**
     * Get the total size of all patches.
     */
    long getTotalSize();
}
