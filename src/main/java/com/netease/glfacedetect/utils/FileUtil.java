/*
 * Keeps the face check's files under filesDir/gl_facedetect through root(), which takes its
 * Context from GLFaceDetectProfile.getContext(). Each path getter creates its directory on every
 * call, so a returned path can be written at once. The delete, size, existence and write helpers
 * answer with a boolean or a length instead of throwing IOException.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the face check: the recorded video and face data live under the app's files dir.
 */
public class FileUtil {

    private static final String ROOT = "gl_facedetect";

    private static File root() {
        Context context = GLFaceDetectProfile.getContext();
        File dir = new File(context.getFilesDir(), ROOT);
        // The mkdirs result is ignored; it is false when the directory already exists, which is
        // the common case.
        dir.mkdirs();
        return dir;
    }

    public static String getVideoDir() {
        File dir = new File(root(), "video");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getVideoPath() {
        // Names each video by the current millisecond as face_<millis>.mp4, so two calls within
        // the same millisecond get the same path.
        return getVideoDir() + "/face_" + System.currentTimeMillis() + ".mp4";
    }

    public static String getTestPath() {
        File dir = new File(root(), "test");
        dir.mkdirs();
        // Ends with a slash, so a file name can be appended directly.
        return dir.getAbsolutePath() + "/";
    }

    public static String webView(Context context) {
        // Context.getDir adds the app_ prefix to the name and creates the directory if needed.
        return context.getDir("gl_facedetect_webview", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Deletes the recorded videos, but not the face data directory beside them.
     */
    public static void cleanVideo() {
        // listFiles returns null when the directory can't be listed; subfolders stay because only
        // plain files are deleted.
        File[] files = new File(getVideoDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; a directory or a missing path returns false without any
        // change.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes what the directory holds, and the directory itself when deleteSelf is set.
     */
    public static void deleteDictionary(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion empties each subdirectory before removing it, since File.delete
                    // fails on a directory that still has entries.
                    deleteDictionary(file, true);
                } else {
                    file.delete();
                }
            }
        }
        // With deleteSelf false, the top directory remains, emptied.
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so a missing file and an empty one look the same
        // here.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean copyToFile(String text, File file) {
        // Same as writeStringToFile: the text itself is written into the file.
        return writeStringToFile(text, file);
    }

    public static boolean writeStringToFile(String text, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream replaces any existing content; try-with-resources closes the stream on
        // both success and failure.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
