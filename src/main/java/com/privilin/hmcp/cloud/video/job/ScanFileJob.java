/*
 * Cleans a local temp download directory and reports which cloud files already have their temp
 * files there. run lists the subfolders of the scan path, deletes every subfolder whose name
 * differs from the game ID, and for the matching subfolder reads its file-map through
 * getDownloadMaps, then keeps the entries whose temp file exists in that folder, except the one
 * currently downloading. setScanPath and setCid must be called before run, since run reads both.
 * The collected list goes to ScanFileJobCallback.onDone, and cancel both stops the folder loop and
 * clears the callback, so a cancelled scan normally reports nothing.
 */
package com.privilin.hmcp.cloud.video.job;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描本地临时文件
 */
public class ScanFileJob implements Runnable {
    private final static String TAG = ScanFileJob.class.getSimpleName();

    private String mPath;//扫描的路径
    private String mCid;//当前游戏的ID，用于过滤文件夹
    private InnerCloudFile mDownloadingFile;//当前正在下载的文件，用于过滤文件
    private ScanFileJobCallback mScanFileCallback;
    /**
     * Set by cancel and checked once per top-level folder, so a folder already being processed
     * still finishes.
     */
    private boolean cancel;

    /**
     * The temp file named by downloadingFile is left out of the results; a null value leaves
     * nothing out.
     */
    public ScanFileJob(InnerCloudFile downloadingFile, ScanFileJobCallback scanFileCallback) {
        this.mDownloadingFile = downloadingFile;
        this.mScanFileCallback = scanFileCallback;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "download-file: scan file job is running");
        ArrayList<CloudFile> files = new ArrayList<>();
        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            LogUtils.d(TAG, "download-file: Scan file finish, " + mPath + " is not exists");
            if (this.mScanFileCallback != null) {
                this.mScanFileCallback.onDone(files);
            }
            return;
        }
        File[] fileFiles = fileDir.listFiles();
        // An empty or unreadable directory, where listFiles returns null, is reported as an empty
        // list rather than an error.
        if (fileFiles == null || fileFiles.length == 0) {
            LogUtils.d(TAG, "download-file: Scan file finish, no file in " + mPath);
            if (this.mScanFileCallback != null) {
                this.mScanFileCallback.onDone(files);
            }
            return;
        }

        // Plain files at the top level are skipped and kept; only folders are deleted or scanned.
        for (File file : fileFiles) {
            if (cancel) {
                break;
            }
            if (!file.isDirectory()) {
                continue;
            }
            // A null game ID matches no folder name, so every folder would be deleted.
            if (!file.getName().equals(this.mCid)) {
                //不是当前游戏的，删除整个文件夹
                LogUtils.d(TAG, "download-file: scan job, delete file: " + file.getName());
                deleteFile(file);
            } else {
                //是当前游戏的，扫描所需文件
                try {
                    String absoluteFile = file.getAbsoluteFile() + File.separator + "file-map";
                    File file1 = new File(absoluteFile);
                    if (!file1.exists()) {
                        LogUtils.d(TAG, "download-file: scan job, no file-map in " + file.getName());
                        // 没有file-map时结束整个扫描
                        break;
                    }

                    // Type 0 keys the map by temp file name, which is what the folder entries are
                    // matched against below.
                    Map<String, InnerCloudFile> fileMaps = getDownloadMaps(absoluteFile, 0);
                    File[] tempFiles = file.listFiles();
                    String fileName;
                    for (File temp : tempFiles) {
                        fileName = temp.getName();
                        InnerCloudFile cloudFile = fileMaps.get(fileName);
                        if (cloudFile == null) {
                            continue;
                        }
                        // Example: with file-map entries for a.tmp and b.tmp, both present on
                        // disk, and b.tmp downloading, only the CloudFile for a.tmp is added.
                        // Folder entries with no file-map line, including file-map itself unless
                        // it is listed, are ignored.
                        if (this.mDownloadingFile == null || !this.mDownloadingFile.tempFileName.equals(fileName)) {
                            LogUtils.d(TAG, "download-file: scan job, find file, name: " + cloudFile.tempFileName);
                            files.add(cloudFile.cloudFile);
                        }
                    }
                } catch (Exception e) {
                    // A failure inside the matching folder is logged and the scan goes on with the
                    // remaining folders, keeping files already added.
                    LogUtils.d(TAG, "download-file: scan file exception: " + Log.getStackTraceString(e));
                }
            }
        }
        LogUtils.d(TAG, "download-file: scan file job finish");
        // Also reached after a cancel or after the missing-file-map break; after a cancel the
        // callback is null.
        if (this.mScanFileCallback != null) {
            this.mScanFileCallback.onDone(files);
        }
    }

    /**
     * Clearing the callback means a run that is still going drops its result instead of calling
     * onDone.
     */
    public void cancel() {
        this.cancel = true;
        this.mScanFileCallback = null;
    }

    public void setCid(String cid) {
        this.mCid = cid;
    }

    public void setScanPath(String path) {
        this.mPath = path;
    }

    /**
     * 递归删除文件夹
     */
    private void deleteFile(File fileDel) {
        // Deletes children first, since File.delete only removes empty directories.
        if (fileDel == null || !fileDel.exists()) {
            return;
        }
        File[] files = fileDel.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFile(file);
            } else {
                file.delete();
            }
        }
        fileDel.delete();
    }

    /**
     * 获取已下载的map
     */
    private Map<String, InnerCloudFile> getDownloadMaps(String path, int type) {
        // Returns the map empty when the file cannot be read, since read errors are only printed
        // and leave listdata empty.
        Map<String, InnerCloudFile> map = new HashMap<>();
        BufferedReader bufferedReader = null;
        List<String> listdata = new ArrayList<>();
        try {
            // Each line of file-map is one JSON object read as UTF-8, and all lines are loaded
            // before parsing so the reader is closed early.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line = "";
            //先获取所有line
            while ((line = bufferedReader.readLine()) != null) {
                listdata.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (listdata.isEmpty()) {
            return map;
        }

        for (String data : listdata) {
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                InnerCloudFile innerCloudFile = new InnerCloudFile();
                //tmp_file_name解析
                String tmpFileName = jsonObject.optString("tmp_file_name", "");
                innerCloudFile.tempFileName = tmpFileName;
                // tempPath is rebuilt from the current game ID, not read from the file.
                innerCloudFile.tempPath = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + mCid;

                CloudFile file = new CloudFile();
                String dataStr = jsonObject.optString("data");
                if (!TextUtils.isEmpty(dataStr)) {
                    JSONObject du = new JSONObject(dataStr);

                    file.setName(du.optString("name", ""));
                    file.setPath(du.optString("path", ""));
                    file.setCloudPath(du.optString("cloudPath", ""));
                    file.setSize(du.optLong("size", 0L));

                    // A missing or non-numeric duration leaves the video duration at the CloudFile
                    // default.
                    try {
                        file.setVideoDuration(Double.parseDouble(du.optString("duration", "")));
                    } catch (NumberFormatException e) {

                    }

                    file.setFileType(du.optString("type", ""));
                    innerCloudFile.cloudFile = file;
                } else {
                    // Lines without a data string are dropped, so every returned entry has a
                    // cloudFile.
                    continue;
                }

                // Type 1 keys by cloud file name instead; with either key, a later line with the
                // same key replaces an earlier one.
                if (type == 1) {
                    map.put(file.getName(), innerCloudFile);
                } else {
                    map.put(innerCloudFile.tempFileName, innerCloudFile);
                }

            } catch (JSONException e) {
                // A malformed line is skipped, and the other lines still load.
                e.printStackTrace();
            }
        }
        listdata.clear();
        return map;
    }

    public interface ScanFileJobCallback {
        void onDone(List<CloudFile> files);
    }
}
