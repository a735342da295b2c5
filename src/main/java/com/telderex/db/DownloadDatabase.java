/*
 * Keeps a single DbHelper per process, built lazily on the application context so the singleton
 * never holds the activity or service that first asked for it.
 */
package com.telderex.db;

import android.content.Context;

/**
 * The one download database of the app.
 */
public class DownloadDatabase {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance instead of
     * a half-constructed one.
     */
    private static volatile DownloadDatabase sInstance;

    public final DbHelper helper;
    /**
     * The helper that SqliteDownloadDao works on.
     */
    public final DbHelper downloadDao;

    private DownloadDatabase(Context context) {
        helper = new DbHelper(context.getApplicationContext());
        // Both fields refer to the same helper, so code using either one works on the same
        // database.
        downloadDao = helper;
    }

    public static DownloadDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadDatabase.class) {
                if (sInstance == null) {
                    sInstance = new DownloadDatabase(context);
                }
            }
        }
        return sInstance;
    }
}
