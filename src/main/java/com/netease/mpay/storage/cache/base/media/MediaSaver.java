/*
 * Saves an image produced by an ImageWriter into the shared pictures storage, choosing the route
 * by API level. Below Android Q it writes a plain file under external storage, registers it in
 * MediaStore and broadcasts a media-scanner intent. From Q on it asks MediaUriResolver for a
 * pending MediaStore entry, writes through a file descriptor, then clears IS_PENDING. The
 * directory and file name are fixed at construction, and save() turns any thrown error into a
 * false result.
 */
package com.netease.mpay.storage.cache.base.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class MediaSaver {

    private Context context;
    private ImageWriter writer;
    private String directory;
    private String fileName;

    public MediaSaver(
            Context context,
            ImageWriter writer,
            String directory,
            String fileName
    ) {
        this.context = context;
        this.writer = writer;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * Legacy path: returns false at once when WRITE_EXTERNAL_STORAGE is not granted, so nothing is
     * written.
     */
    private boolean saveToExternalStorage() throws IOException {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        // The local variable shadows the field: the field's relative directory is resolved against
        // the external storage root.
        File directory = new File(Environment.getExternalStorageDirectory(), this.directory);
        if (!directory.exists()) {
            // The mkdirs result is ignored; if the directory still cannot be made, the
            // FileOutputStream constructor throws and save() reports false.
            directory.mkdirs();
        }

        File file = new File(directory, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        // The writer closes the stream on success; closing it again here is harmless.
        try {
            if (!writer.write(fos)) {
                return false;
            }
        } finally {
            fos.close();
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        long time = new Date().getTime();
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Images.Media.MIME_TYPE, this.writer.format.getMimeType());
        // DATA holds the absolute file path, which links the new MediaStore row to the file just
        // written.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The scan intent carries the content URI returned by the insert, not the file path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        context.sendBroadcast(intent);

        return true;
    }

    /**
     * Q+ path: the pending row comes from MediaUriResolver.createImageUri and is only made visible
     * after a successful write.
     */
    private boolean saveInMediaStore() throws IOException {
        ContentResolver resolver = context.getContentResolver();

        MediaUriResolver uriResolver = new MediaUriResolver(resolver);
        Uri uri = uriResolver.createImageUri(this.directory, fileName, this.writer.format);
        ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "w", null);
        FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
        // The written flag drives cleanup: if the writer returns false or throws, the finally
        // block closes the descriptor and deletes the pending row, so no empty entry is left
        // behind; an exception still propagates to save().
        boolean written = false;
        try {
            written = this.writer.write(fos);
        } finally {
            if (!written) {
                parcelFileDescriptor.close();
                resolver.delete(uri, null, null);
            }
        }
        if (written) {
            parcelFileDescriptor.close();

            ContentValues values = new ContentValues();
            values.clear();
            // Setting IS_PENDING to 0 publishes the item that createImageUri inserted with
            // IS_PENDING set to 1.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);

            Logger2.log("saveMediaInQ succeed: " + uri);
            return true;

        } else {
            Logger2.log("saveMediaInQ failed: " + uri);
            return false;
        }
    }

    public boolean save() {
        boolean result = false;
        try {
            // Q is API level 29, the level from which the MediaStore route is taken.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                result = saveToExternalStorage();
            } else {
                result = saveInMediaStore();
            }

        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return result;
    }
}
