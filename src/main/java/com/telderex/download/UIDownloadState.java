package com.telderex.download;

/**
 * 多状态进度条的不同状态
 */
public interface UIDownloadState {

        /**
         * Values are the states passed to the UI progress bar; keep them unique.
         */
        int STATE_NO_START = 0;//未下载

        int STATE_DOWNLOADING = 1;//下载中

        int STATE_PAUSED = 2;//暂停

        int STATE_COMPLETE = 3;//下载完成

        int STATE_INSTALLED = 4; //安装完成

        int STATE_RESTART = 5;//等待下载

        int STATE_GO_CLEAR = 6;//包含一键清理的等待下载

        int STATE_DECOMPRESS = 7;//解压中

        int STATE_POPUP = 8;//弹窗
    

}
