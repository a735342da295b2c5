/*
 * Turns a uri into a filesystem path. A file uri, or one with no scheme, gives its path directly,
 * while a content uri is queried for the MediaStore DATA column. Any other scheme, an empty
 * cursor, a missing column or a failed query gives null.
 */
package com.ralmevex.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a file:// or content:// uri.
 */
public class UriUtils {

    public static String getPathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme, such as "/sdcard/a.jpg" parsed as a uri, is treated as a plain
        // path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider has no DATA column, and that
                    // case falls through to null.
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("UriUtils", "getPathByUri: " + e.getMessage());
            }
        }
        return null;
    }
}
