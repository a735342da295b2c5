package com.privilin.hmcp.utils;

/**
 * The network speed test (a timed download) the play may run.
 */
public class FileDownloadUtil {

    private volatile boolean isTesting;

    public void stopSpeedTest() {
        isTesting = false;
    }
}
