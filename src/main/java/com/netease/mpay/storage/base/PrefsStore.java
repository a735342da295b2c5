/*
 * Base for stores backed by one private SharedPreferences file. Its name is the string
 * PluginHelper returns for the mode plus an MD5 hex of the store key. The preferences are opened
 * on first use and cached. Subclasses read through getInt and getString, and write through
 * applyEdit, which hands an editor to an EditorAction and then saves it.
 */
package com.netease.mpay.storage.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.Cipher2;
import com.netease.mpay.widget.WidgetUtils;

import java.io.File;

public abstract class PrefsStore extends StoreBase {

    private final int mode;
    private SharedPreferences prefs;

    protected PrefsStore(Context context, String storeKey, int mode) {
        super(context, storeKey);
        this.mode = mode;
    }

    private static String prefsFileName(Context context, String storeKey, int mode) {
        return PluginHelper.getString(context, mode) + WidgetUtils.bytesToHex(WidgetUtils.md5(storeKey.getBytes()));
    }

    protected static void migratePrefsFile(Context context, String storeKey, int mode, String legacyName) {
        String prefsPath;
        try {
            prefsPath = context.getFilesDir().getParent() + "/shared_prefs/";
        } catch (NullPointerException e) {
            Logger2.log(e);
            return;
        }

        // The old file is renamed only when no file with the new name exists, so data under the
        // new name is never overwritten. A null files dir ends the migration after logging.
        File legacyFile = new File(prefsPath + legacyName + ".xml");
        File newFile = new File(prefsPath + prefsFileName(context, storeKey, mode) + ".xml");

        if (legacyFile.exists() && !newFile.exists()) {
            legacyFile.renameTo(newFile);
        }
    }

    protected int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    protected void applyEdit(EditorAction action) {
        SharedPreferences.Editor edit = getPrefs().edit();
        action.edit(edit);
        try {
            // On the main thread apply() saves in the background; elsewhere commit() saves
            // synchronously. Failures are only logged.
            if (WidgetUtils.isMainThread()) {
                edit.apply();
            } else {
                edit.commit();
            }
        } catch (Throwable t) {
            Logger2.log(t);
        }
    }

    public byte[] encrypt(byte[] data) {
        return Cipher2.encrypt(data, context, storeKey);
    }

    protected SharedPreferences getPrefs() {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsFileName(context, storeKey, mode), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    protected String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public interface EditorAction {
        void edit(SharedPreferences.Editor edit);
    }
}
