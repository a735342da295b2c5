/*
 * Runs one full-game download at a time on its own thread: start captures the url, run resumes
 * from the file's length with a Range request, writes through a RandomAccessFile, throttles
 * through SpeedLimiter, reports progress, then checks the MD5. The worker field is both the
 * running flag and the stop signal: pause clears it, and the loop quits once the running thread is
 * no longer the one stored.
 */
package lib.cloud.game.sdk.transfer;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.cloud.game.sdk.listener.DownloadListener;

/**
 * Downloads the full game into GameConfig's APK path on a worker thread, resuming a partial file,
 * under the speed limit set here (bytes per second, 0 = none), and checks the result's MD5. The
 * dialogs read the progress from the file's length so far.
 */
public final class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private volatile String url;
    /**
     * Non-null while a download runs; the copy loop compares its own thread against it, so
     * clearing or replacing it stops that thread.
     */
    private volatile Thread worker;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return worker != null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSpeed(long speed) {
        SpeedLimiter.getInstance().setSpeed(speed);
    }

    /**
     * Asks the progress display to redraw; the download keeps no display state of its own.
     */
    public void refresh() {
    }

    /**
     * A call made while a download runs is dropped, as is one made with no url set.
     */
    public synchronized void start(final DownloadListener listener) {
        if (worker != null || TextUtils.isEmpty(url)) {
            return;
        }
        // Copied so that a later setUrl cannot change the address in the middle of a run.
        final String target = url;
        worker = new Thread(() -> {
            try {
                run(target, new File(GameConfig.getInstance().getApkPath()), listener);
            } catch (InterruptedException e) {
                LogUtils.dTag("DownloadManager", "paused");
            } catch (Exception e) {
                LogUtils.eTag("DownloadManager", e);
                // Clearing worker before onError lets the listener call start again from inside
                // its callback.
                finish();
                listener.onError();
            }
        }, "game-download");
        worker.start();
    }

    private void run(String target, File file, DownloadListener listener) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        long have = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        // Example: 40 MB already on disk asks for bytes=41943040-; with an empty file no Range is
        // sent and the whole body is taken.
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = conn.getResponseCode();
            // A 200 means the server ignored the Range and sent the whole file, so writing
            // restarts at offset 0; a 206 continues after the bytes on disk; any other code fails
            // the run.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // The content length counts only the bytes still to come, so the size already on disk
            // is added back.
            long total = have + conn.getContentLengthLong();
            listener.onStart(total);
            long start = System.currentTimeMillis();
            long read = 0;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncating to have drops anything past the resume point, or the whole file on a
                // full resend.
                out.setLength(have);
                out.seek(have);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // A pause or a replaced worker makes this thread stale, and it stops before
                    // writing any more.
                    if (Thread.currentThread() != worker) {
                        throw new InterruptedException();
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    SpeedLimiter.getInstance().throttle(read, start);
                    long now = System.currentTimeMillis();
                    // Reports at most every 500 ms; lastReport starts at 0, so the first chunk
                    // always reports.
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        // Bytes per second of this session only: 1,500,000 bytes in 3000 ms gives
                        // 500000, and max(1, ...) avoids dividing by zero.
                        long speed = read * 1000 / Math.max(1, now - start);
                        // Progress includes the resumed part: have 1000, read 1500 and total 5000
                        // give 50; the reported value stays at 99 until onFinish.
                        int progress = total > 0 ? (int) ((have + read) * 100 / total) : 0;
                        listener.onProgress(speed, Math.min(progress, 99), have + read);
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        // The worker is released before the MD5 check, so isRunning is already false while the
        // check runs.
        finish();
        String md5 = GameConfig.getInstance().getExpectedMd5();
        // With no expected MD5 the file is accepted unchecked; a mismatch deletes the file, so the
        // next start fetches from zero.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(EncryptUtils.encryptMD5File2String(file))) {
            file.delete();
            listener.onVerifyFailed();
            return;
        }
        listener.onFinish();
    }

    private synchronized void finish() {
        worker = null;
    }

    /**
     * Stops the download; the part already fetched stays and the next start resumes it.
     */
    public synchronized void pause() {
        // Clearing worker under the lock is what the loop checks; the interrupt also wakes a
        // throttling sleep.
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void stop() {
        pause();
    }
}
