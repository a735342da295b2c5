/*
 * Holds one speed limit shared by every throttled transfer, and runs promoted-app downloads with
 * one thread per url. Each download writes a .part file from scratch and renames it to
 * PromotionManager's local path when done. The tasks map both blocks duplicate downloads and acts
 * as the cancel signal, since the loop stops once its url has been removed.
 */
package lib.cloud.game.sdk.transfer;

import com.valtetor.cloud.game.manager.PromotionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files under one shared speed limit (bytes per second, 0 = no limit); the promoted
 * apps are fetched through it and the full-game download is throttled by it.
 */
public final class SpeedLimiter {

    private static final SpeedLimiter INSTANCE = new SpeedLimiter();

    /**
     * Read once per throttle call, so a new limit takes effect from the next chunk, measured
     * against that transfer's own start time.
     */
    private volatile long speed;
    /**
     * Maps each url to its download thread; an entry is present only while that download runs.
     */
    private final Map<String, Thread> tasks = new ConcurrentHashMap<>();

    public static SpeedLimiter getInstance() {
        return INSTANCE;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public boolean isDownloading(String url) {
        return tasks.containsKey(url);
    }

    /**
     * Sleeps as long as needed so that {@code bytes} read since {@code startMillis} stay within the
     * current limit.
     */
    public void throttle(long bytes, long startMillis) throws InterruptedException {
        long limit = speed;
        if (limit <= 0) {
            return;
        }
        // The time by which this many bytes should have arrived: at 100000 B/s, 50000 bytes are
        // due 500 ms after the start, so after 200 ms the thread sleeps 300 ms.
        long due = startMillis + bytes * 1000L / limit;
        long wait = due - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    public void download(final String url, final DownloadCallback callback) {
        // A url that is already downloading is ignored, and no callback is made.
        if (tasks.containsKey(url)) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                fetch(url, new File(PromotionManager.getInstance().getLocalPath(url)), callback);
                // Removed before the callback, so the listener may start the same url again from
                // inside it.
                tasks.remove(url);
                callback.onComplete(url);
            } catch (Exception e) {
                tasks.remove(url);
                callback.onError(url);
            }
        }, "promote-download");
        // Put before start, so the thread never finds its url missing and treats itself as
        // cancelled.
        tasks.put(url, thread);
        thread.start();
    }

    private void fetch(String url, File file, DownloadCallback callback) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        // The final path only appears after a complete transfer.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // No Range is sent, so only a full 200 answer is accepted.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            long start = System.currentTimeMillis();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                // A leftover .part file from an earlier try is discarded.
                out.setLength(0);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Once cancel has removed the url, the thread ends through onError and the
                    // .part file stays.
                    if (!tasks.containsKey(url)) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    throttle(done, start);
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reports only when the whole percent changes, and never 100 inside the loop;
                    // with an unknown length (total -1) progress stays 0 and is sent once.
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        callback.onProgress(url, progress, done * 1000f / elapsed);
                    }
                }
            }
            // renameTo returns false rather than throwing on failure, hence the check.
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part);
            }
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            // The only 100 report, sent after the file is in place; speed is given in bytes per
            // second as a float.
            callback.onProgress(url, 100, done * 1000f / elapsed);
        } finally {
            conn.disconnect();
        }
    }

    public void cancel(String url) {
        // Only marks the task as cancelled; its thread notices at the next chunk it reads.
        tasks.remove(url);
    }

    public interface DownloadCallback {

        void onComplete(String url);

        void onProgress(String url, int progress, float speed);

        void onError(String url);
    }
}
