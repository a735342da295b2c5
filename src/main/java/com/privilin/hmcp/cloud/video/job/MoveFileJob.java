/*
 * Moves a finished temp download into its destination folder and renames it to the cloud file's
 * name, reporting the outcome through onMovedSuccess or onMovedFail with code 1001, 1002 or 1003.
 * run first checks the cid and resolves the source and destination folders. It picks a
 * non-clashing temp name, checks that the source exists and matches the expected size, then copies
 * it with FileChannel and deletes the source. Finally it chooses a final name, adding a timestamp
 * if that name clashes, checks that the result stays inside the folder, and renames the copy.
 * cancel only drops the callback and does not stop a move already running.
 */
package com.privilin.hmcp.cloud.video.job;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MoveFileJob implements Runnable {

    private static final String TAG = MoveFileJob.class.getSimpleName();
    /**
     * The field is not final because cancel clears it.
     */
    private InnerDownloadCallback mCallback;

    private final InnerCloudFile mInnerCloudFile;
    private final String cid;

    public MoveFileJob(String cid, InnerCloudFile innerCloudFile, InnerDownloadCallback callback) {
        this.mCallback = callback;
        this.mInnerCloudFile = innerCloudFile;
        this.cid = cid;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "download-file: start temp file move job");

        // An empty cid fails with 1001 before any file is touched.
        if (TextUtils.isEmpty(cid)) {
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1001, "cid is null");
            }
            return;
        }

        // A trailing separator is added so that plain concatenation works, for example "/data/dl"
        // and "x.tmp" give "/data/dl/x.tmp".
        String sourcePath = mInnerCloudFile.tempPath;
        if (!sourcePath.endsWith("/")) {
            sourcePath += File.separator;
        }
        String sourceName = mInnerCloudFile.tempFileName;

        // The cloud file's own path is used when it is set; otherwise defaultPath is used.
        String destPath = TextUtils.isEmpty(mInnerCloudFile.cloudFile.getPath()) ? mInnerCloudFile.defaultPath : mInnerCloudFile.cloudFile.getPath();
        if (!destPath.endsWith("/")) {
            destPath += File.separator;
        }
        String destName = sourceName;

        LogUtils.d(TAG, "download-file: move file job init: source file=" + sourcePath + sourceName + ", dest file=" + destPath + destName);

        File destFolder = new File(destPath);
        // A newly created folder cannot hold a clashing file, so the name check runs only when the
        // folder already exists.
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        } else {
            boolean has = checkSameFileName(destName, destFolder);
            if (has) {
                // For example, "clip.tmp" becomes "clip-<millis>.tmp"; replace removes every
                // ".tmp" occurrence before the suffix is added back.
                destName = destName.replace(".tmp", "") + "-" + System.currentTimeMillis() +".tmp";
                LogUtils.d(TAG, "download-file:  has same name file and rename: " + destName);
            }
        }


        LogUtils.d(TAG, "download-file: ready move temp file");

        File source = new File(sourcePath + sourceName);
        if (!source.exists()) {
            String message = sourceName + " is not exists when move tmp file";
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1003, message);
            }
            return;
        }

        // The expected cloud size must equal the temp file's length, so an incomplete download
        // fails with 1003 before anything is copied.
        if (mInnerCloudFile.cloudFile.getSize() != source.length()) {
            String message = sourceName + " length error, length = " + source.length();
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1003, message);
            }
            return;
        }

        File dest = new File(destPath + destName);
        LogUtils.d(TAG, "download-file: move temp file, source=" + sourcePath + sourceName);
        LogUtils.d(TAG, "download-file: move temp file, dest=" + destPath + destName);
        // Creating dest is only attempted when it is missing; an IOException from createNewFile is
        // reported as 1003.
        if (!dest.exists()) {
            try {
                LogUtils.d(TAG, "download-file: create dest file");
                dest.createNewFile();
            } catch (IOException e) {
                String message = "dest file create fail, cause: " + Log.getStackTraceString(e);
                if (mCallback != null) {
                    mCallback.onMovedFail(mInnerCloudFile, 1003, message);
                }
                return;
            }
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        // A failed copy is reported with 1003, and the source is kept without going on to rename.
        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // The whole source is copied starting at position 0 of dest, which FileOutputStream
            // opened freshly.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            LogUtils.e(TAG, "download-file:  " + Log.getStackTraceString(e));
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1003, "copy temp file fail, cause: " + Log.getStackTraceString(e));
            }
            return;
        } finally {
            // Both channels are closed whether or not the copy succeeded; a close failure is only
            // logged and does not change the result.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
                LogUtils.d(TAG, "download-file: move temp file success");
            } catch (IOException e) {
                LogUtils.e(TAG, "download-file:  " + Log.getStackTraceString(e));
            }
        }

        // The source is deleted only after the copy succeeded, so from here on the data exists
        // only in the temp-named dest.
        source.delete();
        LogUtils.d(TAG, "download-file: delete source file: " + sourceName);

        String rename = mInnerCloudFile.cloudFile.getName();
        LogUtils.d(TAG, "download-file: ready rename to dest temp file, rename: " + rename);
        // The check is against the final cloud name, not against the temp name used for dest.
        boolean has = checkSameFileName(mInnerCloudFile.cloudFile.getName(), destFolder);
        if (has) {
            LogUtils.d(TAG, "download-file: the " + rename + " has already exist");
            // The suffix is needed to insert the timestamp, so "movie.mp4" becomes
            // "movie-<millis>.mp4"; a clashing name with no dot fails with 1002 and leaves the
            // temp copy in the folder.
            int index = rename.lastIndexOf(".");
            if (index == -1) {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("file suffix error; ");
                errorMessage.append(mInnerCloudFile);
                if (mCallback != null) {
                    mCallback.onMovedFail(mInnerCloudFile, 1002, errorMessage.toString());
                }
                return;
            }

            String suffix = rename.substring(index);
            String oldName = rename.substring(0, index);
            rename = oldName + "-" + System.currentTimeMillis() + suffix;
            LogUtils.d(TAG, "download-file: the new name: " + rename);
        }

        String target = destPath + rename;
        LogUtils.d(TAG, "download-file: the final path and name: " + target);

        File targetFile = new File(target);
        // Comparing canonical paths rejects names such as "../x.mp4" that would resolve outside
        // destFolder; these fail with 1003.
        if (!isInFolder(destFolder, targetFile)) {
            LogUtils.d(TAG, "download-file: the final path is outside the dest folder");
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("file name error; ");
            errorMessage.append(mInnerCloudFile);
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1003, errorMessage.toString());
            }
            return;
        }

        // On success the final name is stored on the cloud file before onMovedSuccess, so the
        // callback can read it.
        boolean moved = dest.renameTo(targetFile);
        if (moved) {
            mInnerCloudFile.cloudFile.setDownloadedName(rename);
            if (mCallback != null) {
                mCallback.onMovedSuccess(mInnerCloudFile);
            }
        } else {
            LogUtils.d(TAG, "download-file: dest temp file rename fail");
            // The failure message includes whether dest can still be written and still exists.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("rename fail; ");
            errorMessage.append(mInnerCloudFile);
            errorMessage.append("; ");
            errorMessage.append("destCanWrite=");
            errorMessage.append(dest.canWrite());
            errorMessage.append(", ");
            errorMessage.append("destExists=");
            errorMessage.append(dest.exists());
            if (mCallback != null) {
                mCallback.onMovedFail(mInnerCloudFile, 1003, errorMessage.toString());
            }
        }
    }

    /**
     * Only the callback is cleared; a running run still finishes its file operations but reports
     * nothing.
     */
    public void cancel() {
        LogUtils.d(TAG, "download-file: cancel temp file move job");
        mCallback = null;
    }

    /**
     * The separator is appended so that "/a/b" does not match "/a/bc/x"; if canonical resolution
     * fails, the file is treated as outside the folder.
     */
    private static boolean isInFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogUtils.e(TAG, "download-file:  " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Matching is by substring, so any entry whose name contains destName counts; for example,
     * checking "a.mp4" matches "data.mp4". If listFiles returns null, the result is false.
     */
    private boolean checkSameFileName(final String destName, File destFolder) {
        LogUtils.d(TAG, "download-file:  checking exist file name = " + destName);
        File[] same = destFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(destName);
            }
        });

        if (same != null && same.length > 0) {
            StringBuffer names = new StringBuffer();
            for (File f : same) {
                names.append(f.getName());
                names.append(", ");
            }
            LogUtils.d(TAG, "download-file: same name files = " + names);
            return true;
        } else {
            return false;
        }

    }
}
