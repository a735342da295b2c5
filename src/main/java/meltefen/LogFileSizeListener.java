package meltefen;

import com.netease.cc.common.log.LogFileResolver;

/**
 * Reports when the zipped logs grow too large; the argument is the size passed on.
 */
public final class LogFileSizeListener implements LogFileResolver.OnZipFileSizeExceedListener {
    @Override
    public void onZipFileSizeExceed(long size) {
        CrashReporter.reportLogZipSizeExceeded(AppContextHolder.getContext(), "size exceeded", size);
    }
}
