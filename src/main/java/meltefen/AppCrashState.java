/*
 * Holds what one crash report needs: a single-thread executor, a logger and the log zip's path
 * under CcDirectory's root. UploadTask streams that zip to the given upload URL with PUT and, on a
 * 2xx answer, marks the report done and sends the matching download URL to the error-report API.
 */
package meltefen;

import com.netease.cc.common.log.CLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A crash to report: its zipped log goes to the upload URL the storage service hands out, and the
 * download URL is then registered with the server.
 */
public class AppCrashState {
    /**
     * Set before the server is told about the log, so it stays true even if that request fails.
     */
    public boolean reported = false;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final CLogger logger = CLogger.create("AppCrashState");
    /**
     * Fixed at construction from whatever CcDirectory.rootDir holds at that moment.
     */
    public final String logZip = CcDirectory.rootDir + "/log.zip";

    /** PUTs the log zip to urls[0]; on success registers urls[1] as the crash's log. */
    public class UploadTask implements Runnable {
        public final String[] urls;

        public UploadTask(String[] urls) {
            this.urls = urls;
        }

        @Override
        public void run() {
            File file = new File(logZip);
            // Without a zip nothing is sent and reported is left as it was.
            if (!file.exists()) {
                logger.w("upload log: no log zip");
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                byte[] buffer = new byte[8192];
                try (FileInputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    // Copies in 8 KB chunks until read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                // Any status outside 200-299 ends the task here.
                if (code / 100 != 2) {
                    logger.w("upload log: http %d", code);
                    return;
                }
                reported = true;
                UrlRequestBuilder builder = HttpRequestFactory.get();
                builder.name = CcUtils.buildApiUrl(UrlPaths.errorReportPath);
                // Registers urls[1] as log_url, and UploadFileSuccessHandler receives the answer.
                builder.addParam2("log_url", urls[1]).build().execute(true, new UploadFileSuccessHandler(AppCrashState.this));
            } catch (Exception e) {
                logger.w("upload log failed", e);
            }
        }
    }
}
