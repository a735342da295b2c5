package com.dornerex.hmmicrohotfix.tinker.app;

import android.app.Application;
import android.content.Context;

import com.valtetor.hotfix.PatchManager;

import java.io.File;

import c.h.a.HotfixLog;
import c.h.a.HotfixManager;

/**
 * Application base of the hot-fix library: on start it looks for a patch applied earlier and
 * reports whether one is loaded.
 */
public class HmMicroHotfixApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        File patch = PatchManager.getInstance().getInstalledPatch(base);
        if (patch.isFile()) {
            HotfixLog.i("HmMicroHotfixApp load patch " + patch.getAbsolutePath());
            HotfixManager.getInstance().status(HotfixManager.STATUS_PATCH_LOADED, patch.getAbsolutePath());
        }
    }
}
