/*
 * Creates and looks up image entries in MediaStore's external images collection. createImageUri
 * inserts a hidden row (IS_PENDING = 1) under Pictures plus a relative path, retrying without
 * RELATIVE_PATH if that insert fails; the caller must write the content and clear IS_PENDING, as
 * MediaSaver does. findImage queries rows whose display name contains a filter string, lets a
 * NameComparator reject names and choose the best one, and returns its content URI and name
 * wrapped in an ImageResult.
 */
package com.netease.mpay.storage.cache.base.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

public class MediaUriResolver {

    /**
     * Pairs the chosen row's content URI with its display name; the constructor logs both,
     * printing "null" for missing values.
     */
    public static class ImageResult {
        public Uri uri;
        public String name;

        ImageResult(Uri uri, String name) {
            this.uri = uri;
            this.name = name;

            Logger2.log(String.format("found image: uri(%s), name(%s)",
                    uri == null ? "null" : uri,
                    name == null ? "null" : name
            ));
        }
    }

    /**
     * accept filters candidate names; compare ranks them, and a candidate replaces the current
     * best when compare(best, candidate) is zero or less.
     */
    public interface NameComparator {
        boolean accept(String name);

        int compare(String name1, String name2);
    }

    private ContentResolver resolver;

    public MediaUriResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * @param relativePath such as '/relative-path/'
     */
    public Uri createImageUri(String relativePath, String name, ImageFormat format) {
        String LOG_TAG = "createImageUri";

        Uri uri = null;

        Uri collection = MediaStore.Images.Media
                .getContentUri(MediaStore.VOLUME_EXTERNAL);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, format.getMimeType());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        try {
            // Kept inside the try because an insert with this RELATIVE_PATH can throw; the
            // fallback below then runs.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + relativePath);

            uri = resolver.insert(collection, values);

        } catch (Throwable e) {
            Logger2.logException(e);
        }

        // The retry saves without a relative path; if it also yields null, null is returned to the
        // caller.
        if (uri == null) {
            values.remove(MediaStore.Images.Media.RELATIVE_PATH);
            uri = resolver.insert(collection, values);
        }

        Logger2.log(LOG_TAG + String.format(" -> %s : %s", uri, name));
        return uri;
    }

    public ImageResult findImage(String filterName, NameComparator comparator) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED};

            // The filter is wrapped in % on both sides, so any display name containing it matches;
            // % or _ inside filterName act as wildcards.
            String selection = MediaStore.Images.Media.DISPLAY_NAME + " like?";
            String[] selectionArgs = new String[]{"%" + filterName + "%"};
            // Rows come in ascending DATE_ADDED order, so among equally ranked names the most
            // recently added one is kept.
            String sortOrder = MediaStore.Images.Media.DATE_ADDED;

            Uri collection = MediaStore.Images.Media
                    .getContentUri(MediaStore.VOLUME_EXTERNAL);
            cursor = HookManager.queryContentResolver(
                    resolver,
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            String name = null;
            // id of -1 means nothing has been accepted yet; the first accepted row is taken
            // without calling compare, so compare never gets a null best. With string ordering
            // over "img_1", "img_3", "img_2": img_1 is taken first, img_3 replaces it, and img_2
            // loses to img_3.
            long id = -1;
            while (cursor.moveToNext()) {
                String _name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (!comparator.accept(_name)) {
                    continue;
                }

                if (id < 0 || comparator.compare(name, _name) <= 0) {
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    name = _name;
                }
            }

            // Returns null when no row passed accept.
            if (id >= 0) {
                return new ImageResult(
                        ContentUris.withAppendedId(collection, id),
                        name
                );
            } else {
                return null;
            }

        } catch (Throwable e) {
            Logger2.logException(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
