/*
 * Decides which file each log line is written to, and packs the log directory into a zip. A
 * Builder fills in the paths, the level threshold and the zip size limit. getLogFilePath rolls the
 * target path over whenever the current time leaves the stored day window, and keeps
 * currentImportantLogPath as the shared record of the file in use. zipLog and deleteLocalLogFiles
 * use filters that skip that current file. When a zip reaches the limit, zipLog notifies the
 * listener, deletes the largest other file and zips again.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.IOException;

/**
 * 客户端输出日志到文件解析工具
 * <p>
 */
public class LogFileResolver {

    private static final String TAG = "LogFileResolver";


    /** log文件的名称格式 */
    private final static String IMPORTANT_FILE_FORMAT = "%s_%s.log";
    /** 匹配log文件的正则 */
    private final static String IMPORTANT_FILE_REGEX = "\\w+_\\w+_\\w+\\.log$";


    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), the width of the window that sameDay checks.
     */
    private static final long DAY = 86400000;


    /** 一天起始时间 用于判断是否同一天 */
    private long currentDay;
    /** 文件创建时间 用于计算文件名后缀 */
    private long startTime;

    /** 打包日志最大的size */
    private int maxLogZipFileSize;
    /** log文件路径 */
    private String logDirPath;
    /** 打包文件路径 */
    private String logZipFilePath;
    /** 当前log文件路径 */
    private String currentImportantLogPath;


    /** 输出log到文件的最小log等级 */
    private int importantLogLevel;

    /** log文件标识 */
    private String logFileIdentifier;


    /** 当前打包的日志文件大小超过阈值 */
    private OnZipFileSizeExceedListener onZipFileSizeExceedListener;


    private LogFileResolver(Builder builder) {
        this.logDirPath = builder.logDirPath;
        this.logFileIdentifier = builder.logFileIdentifier;
        this.importantLogLevel = builder.importantLogLevel;
        this.maxLogZipFileSize = builder.maxLogZipFileSize;
        this.onZipFileSizeExceedListener = builder.onZipFileSizeExceedListener;
        this.logZipFilePath = builder.logZipFilePath;
    }

    /** 获取当前log文件路径 */
    public String getLogFilePath(int logLevel) {
        // checkUpdateFileName is evaluated first, so on a new day startTime is updated before
        // createFilePath reads it; levels below importantLogLevel return null, the same threshold
        // that needWrite2File uses.
        if (logLevel >= importantLogLevel) {
            if (checkUpdateFileName() || currentImportantLogPath == null) {
                currentImportantLogPath = createFilePath(IMPORTANT_FILE_FORMAT);
            }
            return currentImportantLogPath;
        }
        return null;
    }

    /** 判断是否是同一天的日志 */
    private boolean sameDay() {
        long now = System.currentTimeMillis();
        // The interval is open: with currentDay at D, a time of D + 1 ms is the same day, while
        // exactly D + DAY counts as a new day and triggers a rollover.
        return currentDay < now && currentDay + DAY > now;
    }

    /** 检查更新文件路径 */
    private boolean checkUpdateFileName() {
        if (!sameDay()) {
            // Reached only when the window is left; both the day start and the file-name time are
            // then reset to the current moment.
            long now = System.currentTimeMillis();
            currentDay = CLogFormatter.getDayStart(now);
            startTime = now;
            return true;
        }
        return false;
    }

    /** 构建文件路径 */
    private String createFilePath(String format) {
        // With the default identifier "log", the name is "log_" followed by CLogFormatter's date
        // string for startTime, then ".log".
        String fileName = String.format(format, logFileIdentifier,
                CLogFormatter.getFileDateStr(startTime));
        StringBuilder logFilePathBuilder = new StringBuilder();
        // The path is logDirPath, then the platform separator, then the file name; the filters
        // later compare absolute paths against this exact string.
        logFilePathBuilder.append(logDirPath);
        logFilePathBuilder.append(File.separator);
        logFilePathBuilder.append(fileName);
        return logFilePathBuilder.toString();
    }

    /** 是否该打印日志到文件 */
    public boolean needWrite2File(int logLevel) {
        return logLevel >= importantLogLevel;
    }

    /** 将日志打包 */
    public boolean zipLog() throws IOException {
        // The filter is asked about the directory itself and about every entry under it, and
        // leaves out only the file whose path equals currentImportantLogPath.
        Selectable<File> filter = new Selectable<File>() {
            @Override
            public boolean select(File file) {
                if (file == null) {
                    return false;
                }
                boolean result = !file.getAbsolutePath().equals(currentImportantLogPath);
                CLog.i(TAG, "扫描日志文件[%s], 是否选择: %s", file.getAbsolutePath(), result);
                return result;
            }
        };
        // The old zip is removed first so a stale archive is not returned; getLogZip then
        // recreates it empty before writing.
        Utils.deleteFile(logZipFilePath);
        boolean isSuccess = Utils.getLogZip(logDirPath, logZipFilePath, filter);
        File zipFile = new File(logZipFilePath);
        if (!isSuccess) {
            return false;
        }
        long fileSize = zipFile.length();
        // With the default limit of 1 MB, a zip of exactly 1,048,576 bytes already triggers
        // pruning, because the test is >=.
        if (fileSize >= maxLogZipFileSize) {
            // 打包大小超过，回调接口通知并删除一些文件
            if (onZipFileSizeExceedListener != null) {
                onZipFileSizeExceedListener.onZipFileSizeExceed(fileSize);
            }
            // Each pass deletes the largest non-zip entry and zips again, so this repeats until
            // the zip is under the limit or deleteMaxFileInDir deletes nothing; the inner call's
            // result is ignored, and true is returned once the first zip succeeded.
            isSuccess = deleteMaxFileInDir();
            if (isSuccess) {
                zipLog();
            }
        }
        return true;
    }

    /** 获取打包日志文件 */
    public File getLogZipFile() {
        return new File(logZipFilePath);
    }

    /** 删除打包日志文件 */
    public void deleteLogZipFile() {
        Utils.deleteFile(logZipFilePath);
    }

    /** 删除本地日志文件 */
    public void deleteLocalLogFiles() throws IOException {
        File logDir = new File(logDirPath);
        // Deletes every selected file in the log directory and recurses into subdirectories,
        // skipping only the current log file; it throws IOException if the directory is missing or
        // unreadable.
        Selectable<File> filter = new Selectable<File>() {
            @Override
            public boolean select(File file) {
                if (file == null) {
                    return false;
                }
                boolean result = !file.getAbsolutePath().equals(currentImportantLogPath);
                if (result) {
                    CLog.i(TAG, "删除日志文件[%s]", file);
                }
                return result;
            }
        };
        Utils.deleteContents(logDir, filter);
    }

    /** 删除文件夹中最大的文件 */
    private boolean deleteMaxFileInDir() throws IOException {
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            return false;
        }
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        // Starting from files[0], a candidate replaces the maximum when it is not the zip and
        // either the current maximum is the zip or the candidate is strictly larger; for example,
        // [log.zip 500 B, a.log 300 B, b.log 700 B] picks a.log at i=1, then b.log at i=2.
        File maxSizeFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (!files[i].getAbsolutePath().equals(logZipFilePath)
                    && (maxSizeFile.getAbsolutePath().equals(logZipFilePath) || files[i].length() > maxSizeFile.length())) {
                maxSizeFile = files[i];
            }
        }
        // This case is reached when the zip is the only entry, and then nothing is deleted.
        if (maxSizeFile.getAbsolutePath().equals(logZipFilePath)) {
            return false;
        }
        // File.delete cannot remove a non-empty directory, so its contents are emptied first;
        // deleteContents empties nested subdirectories but does not remove them.
        if (maxSizeFile.isDirectory()) {
            String[] children = maxSizeFile.list();
            if (children != null && children.length != 0) {
                Utils.deleteContents(maxSizeFile);
            }
        }
        CLog.i(TAG, "打包后日志过大，删除此文件[%s](大小: %d)", maxSizeFile.getAbsolutePath(),
                maxSizeFile.length());
        // zipLog uses this delete result to decide whether to zip again.
        return maxSizeFile.delete();
    }

    /**********************************************************************************************/

    /**
     * 创建LogFileResolver的构造器
     */
    public static class Builder {

        /**
         * Default threshold 4: only levels at or above it go to file.
         */
        private int importantLogLevel = 4;
        private String logDirPath;
        private String logZipFilePath;
        private String logFileIdentifier;
        private OnZipFileSizeExceedListener onZipFileSizeExceedListener;

        // 默认日志打包大小为 1MB
        private int maxLogZipFileSize = 1024 * 1024;


        public Builder setLogDirPath(String logDirPath) {
            this.logDirPath = logDirPath;
            return this;
        }

        public Builder setImportantLogLevel(int level) {
            this.importantLogLevel = level;
            return this;
        }

        public Builder setLogFileIdentifier(String identifier) {
            this.logFileIdentifier = identifier;
            return this;
        }

        public Builder setOnZipFileSizeExceedListener(OnZipFileSizeExceedListener listener) {
            this.onZipFileSizeExceedListener = listener;
            return this;
        }

        public Builder setMaxLogZipFileSize(int maxSize) {
            this.maxLogZipFileSize = maxSize;
            return this;
        }

        public Builder setLogZipFilePath(String logZipFilePath) {
            this.logZipFilePath = logZipFilePath;
            return this;
        }

        public LogFileResolver build() {
            // logDirPath is required; a missing zip path defaults to log.zip inside the log
            // directory, which deleteMaxFileInDir excludes by path, and a missing identifier
            // defaults to "log".
            if (this.logDirPath == null) {
                throw new IllegalArgumentException("log file path can not be null");
            }
            if (this.logZipFilePath == null) {
                this.logZipFilePath = logDirPath + "/log.zip";
            }

            if (this.logFileIdentifier == null) {
                this.logFileIdentifier = "log";
            }
            return new LogFileResolver(this);
        }

    }


    /**
     * 打包后文件大小超过阈值
     */
    public interface OnZipFileSizeExceedListener {
        /**
         * Receives the zip's byte length before the largest file is deleted, and can fire once per
         * zipLog pass.
         */
        void onZipFileSizeExceed(long size);
    }
}
