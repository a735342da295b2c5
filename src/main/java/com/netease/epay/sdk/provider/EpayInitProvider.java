package com.netease.epay.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started with the host app's process: notes when the process started (the cold start, sent with
 * the pay's risk information) and keeps the app's context for the SDK's resources.
 */
public class EpayInitProvider extends ContentProvider {
    private static long coldTimeStamp;
    private static Context appContext;

    public static long getColdTimeStamp() {
        return coldTimeStamp;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public boolean onCreate() {
        coldTimeStamp = System.currentTimeMillis();
        appContext = getContext() == null ? null : getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
