/*
 * Contract through which downloaders get auto-download settings and the speed strategy to apply.
 */
package com.telderex.download.strategy;

import com.telderex.entity.DownloadInfo;
import com.telderex.entity.DownloadStrategy;

public interface IDownloadStrategy {

    DownloadInfo.AutoDownload getAutoDownload();

    DownloadStrategy.Strategy getStrategy();

}
