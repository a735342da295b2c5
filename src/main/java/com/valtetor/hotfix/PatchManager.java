package com.valtetor.hotfix;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import c.h.a.HotfixManager;

/**
 * Applies a downloaded patch: it is copied into the app's hot-fix folder, where the hot-fix
 * application loads it on the next start.
 */
public final class PatchManager {

    private static final PatchManager INSTANCE = new PatchManager();

    public static PatchManager getInstance() {
        return INSTANCE;
    }

    public File getInstalledPatch(Context context) {
        return new File(context.getFilesDir(), "hotfix/patch.apk");
    }

    public void applyPatch(Context context, String path, PatchApplyListener listener) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            listener.onPatchApplied(false, "patch file not found: " + path);
            return;
        }
        File target = getInstalledPatch(context);
        File temp = new File(target.getPath() + ".tmp");
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            temp.delete();
            listener.onPatchApplied(false, e.toString());
            return;
        }
        if (!temp.renameTo(target)) {
            listener.onPatchApplied(false, "cannot install patch");
            return;
        }
        HotfixManager.getInstance().status(HotfixManager.STATUS_PATCH_RESULT, "applied " + target.getAbsolutePath());
        listener.onPatchApplied(true, target.getAbsolutePath());
    }
}
