package com.dornerex.hmmicrohotfix.tinker.app;

import android.app.Application;
import android.content.Context;

import com.valtetor.hotfix.PatchManager;

import java.io.File;

import c.h.a.b_2;
import c.h.a.e_2;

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
            e_2.e("HmMicroHotfixApp load patch " + patch.getAbsolutePath());
            b_2.c().status(b_2.STATUS_PATCH_LOADED, patch.getAbsolutePath());
        }
    }
}
