/*
 * Saves an image to device storage as a JPEG after asking for the write-storage permission. start
 * requests the permission. On grant it calls execute, which runs saveInBackground on a worker
 * thread, and the boolean result returns through onPostExecute to the listener. The image comes
 * from setBitmap, or is loaded from setUrl through the user's image cache. Both setters must be
 * called before start, because the worker thread reads the fields when it runs.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionActivity2;
import com.netease.mpay.R;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.cache.base.media.BitmapImageWriter;
import com.netease.mpay.storage.cache.base.media.ImageFormat;
import com.netease.mpay.storage.cache.base.media.MediaSaver;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
    private String userName;
    private String token;
    private MpayConfig config;
    private Activity activity;
    private Bitmap bitmap;
    private String url;
    private SavePhotoListener listener;
    private ArrayList<PermissionUtils.PermissionItem> permissionItems;

    public interface SavePhotoListener {
        public void onSuccess();
        public void onFailure();
    }

    private String createFileName() {
        // The file name is the current time in milliseconds with a .jpg suffix, for example
        // 12345.jpg. Two saves in the same millisecond produce the same name.
        return System.currentTimeMillis() + ".jpg";
    }

    public SavePhotoTask setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public SavePhotoTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public SavePhotoTask(Activity activity, String userName, String token, MpayConfig config, SavePhotoListener listener) {
        this.activity = activity;
        this.userName = userName;
        this.token = token;
        this.config = config;
        this.permissionItems = new ArrayList<PermissionUtils.PermissionItem>();
        // The single permission item pairs the storage permission with a confirm string and a
        // failure string.
        permissionItems.add(new PermissionUtils.PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", R.string.netease_mpay__save_photo_confirm, R.string.netease_mpay__save_photo_album_fail, 1));
        this.listener = listener;
    }

    protected Boolean saveInBackground(Void... params) {
        boolean ret = false;
        Bitmap bitmapToSave = bitmap;
        // A bitmap set directly takes priority. The url is loaded only when no bitmap was set, and
        // the loading happens here on the worker thread.
        if (bitmapToSave == null && !TextUtils.isEmpty(url)) {
            bitmapToSave = new AccountStore(activity, userName).getImageCache().loadBitmap(url, false, true);
        }
        // When there is neither a bitmap nor a loadable url, nothing is written and false is
        // returned.
        if (bitmapToSave != null) {
            // The bitmap is written as a JPEG through MediaSaver, using the fixed name passed here
            // and a fresh timestamp file name. The save call's result becomes the task result.
            ret = new MediaSaver(activity, new BitmapImageWriter(ImageFormat.IMAGE_JPEG, bitmapToSave), "netease", createFileName()).save();
        }
        return ret;
    }

    public void start() {
        PermissionUtils.requestPermissions(activity, userName, token, config, permissionItems, false, new PermissionActivity2.PermissionCallback() {
            @Override
            public void onGranted() {
                // AsyncTask can be executed only once, so calling start again after a grant makes
                // this call throw IllegalStateException.
                execute();
            }

            @Override
            public void onDenied(String permissionApplied) {
                // A denial is reported as a plain onFailure, which the listener cannot tell apart
                // from a failed save.
                if (null != listener) {
                    listener.onFailure();
                }
            }
        });

    }

    protected void onSaveResult(Boolean result) {
        super.onPostExecute(result);
        if (null != listener) {
            // saveInBackground always returns a Boolean, never null, so unboxing here cannot
            // throw.
            if (result) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSaveResult(result);
    }
}
