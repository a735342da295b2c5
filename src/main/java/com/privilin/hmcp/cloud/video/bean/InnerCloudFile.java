/*
 * Carries the state of one download for a requested CloudFile: where its partial data lives, where
 * it goes by default, how many bytes are already saved and which retry strategy drives it. The
 * static paths point into the shared Downloads directory, with temporary files in an hm/tmp
 * subfolder below it. The map file path is built by joining a temp directory with a fixed name.
 */
package com.privilin.hmcp.cloud.video.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;

import java.io.File;

public class InnerCloudFile {

    private final static String TAG = InnerCloudFile.class.getSimpleName();

    public final static String TMP_MAP_NAME = "file-map";
    /**
     * Computed once when the class loads, from the external storage root, and ends with a
     * separator.
     */
    public final static String DOWNLOAD_DEFAULT_PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
    public final static String DOWNLOAD_TEMP_FILE_PATH = DOWNLOAD_DEFAULT_PATH + "hm" + File.separator + "tmp" + File.separator;

    public CloudFile cloudFile;         //原始请求实体
    public String tempPath;             //临时文件路径
    public String defaultPath = DOWNLOAD_DEFAULT_PATH; //默认存储路径
    public String tempFileName;         //临时文件名
    public long downloadedSize = 0;     //已下载大小

    public DownloadRetryStrategy downloadRetryStrategy;

    /**
     * Joins the two parts with a separator, so tempPath and tempFileName must both be set first; a
     * null field appears as "null" in the result.
     */
    public String getTempFileNameWithPah() {
        return tempPath + File.separator + tempFileName;
    }

    public static String getDownloadMapFile(String tempPath) {
        // A null or empty directory returns null instead of a path made only of the map name.
        if (TextUtils.isEmpty(tempPath)) {
            return null;
        }
        return tempPath + File.separator + TMP_MAP_NAME;
    }

    @Override
    public String toString() {
        return "InnerCloudFile{" +
                "cloudFile=" + cloudFile +
                ", tempPath='" + tempPath + '\'' +
                ", defaultPath='" + defaultPath + '\'' +
                ", tempFileName='" + tempFileName + '\'' +
                ", downloadedSize=" + downloadedSize +
                '}';
    }
}
