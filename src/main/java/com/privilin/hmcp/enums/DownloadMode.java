package com.privilin.hmcp.enums;

/**
 * How a download task ends: NORMAL moves the files into place, DOWNLOAD_ONLY leaves them downloaded.
 */
public enum DownloadMode {
    NORMAL,
    DOWNLOAD_ONLY
}
