/*
 * Java front end for a native transcoder and a thumbnail helper. transcodeFile forwards every
 * setting to the native method, waits for its status code and reports it both through the callback
 * and as its return value. createVideoSnapShot uses the platform thumbnail extractor and writes
 * the frame out as a JPEG.
 */
package com.netease.cc.transcode;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Transcode {

    static {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("transcode");
    }

    /**
     * Blocks the calling thread for the whole native run, then invokes exactly one callback method
     * on that same thread: onSuccess for status 0, onFailure for any other value. callback must be
     * non-null, or the call fails after transcoding has already finished.
     */
    public int transcodeFile(String srcFileName, String targetFileName, int resolutionWidth, int resolutionHeight,
                             int bitrate, int fps, boolean make_fast, int startTime, int duration, TranscodeCallBack callback) {
        int result = transcode_native(
                srcFileName, targetFileName,
                resolutionWidth, resolutionHeight,
                bitrate, fps, make_fast,
                startTime, duration);

        if (result == 0) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        return result;
    }

    /**
     * Extracts a MINI_KIND frame and writes it at JPEG quality 100 to jpegPath. Errors are only
     * logged: the bitmap is still returned if writing fails, and null comes back when no thumbnail
     * could be made, because compress then throws and is caught.
     */
    public Bitmap createVideoSnapShot(String videoPath, String jpegPath) {
        Bitmap bitmap = null;

        FileOutputStream out = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            File jpeg = new File(jpegPath);
            out = new FileOutputStream(jpeg);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.d("write jpeg error", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.d("close jpeg stream error", e.toString());
                }
            }
        }
        return bitmap;
    }

    public native int transcode_native(String srcFileName, String targetFileName,
                                       int resolutionWidth, int resolutionHeight,
                                       int bitrate, int fps, boolean make_fast,
                                       int startTime, int duration);

    public interface TranscodeCallBack {
        void onSuccess();
        void onFailure();
    }
}
