// Stand-in for the maker's downloader SDK (com.netease.downunifix): fetches each "downfile" over HTTP(S) and checks its md5.
package com.netease.downunifix.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.downunifix.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * {"methodId":"download","downfile":[{"targeturl","filepath","size","md5"}]}: each file is fetched
 * on a worker thread; onProgress and onFinish (code 0 done, 1 network, 2 md5 mismatch) come on the
 * main thread, and a last onFinish named "__DOWNLOAD_END__" closes the batch.
 * "downloadcancel" stops the running batch.
 */
public class DownloadProxy {
    /**
     * One shared instance runs each download batch on a new thread and fetches its files in order
     * while the volatile cancelled flag is clear. A cancel request only sets that flag, so the
     * current read loop stops and the end marker still follows. Each fetch streams to disk and
     * hashes as it goes, and an empty md5 accepts any content. Listener calls are queued on the
     * main looper and read mListener only when they run, so a batch started in between receives
     * them.
     */
    public static Context mContext;
    private static DownloadProxy sInstance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DownloadListener mListener;
    private volatile boolean cancelled;

    public static synchronized DownloadProxy getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadProxy();
        }
        return sInstance;
    }

    public void downloadFunc(Context context, final JSONObject request, DownloadListener listener) {
        if ("downloadcancel".equals(request.optString("methodId"))) {
            cancelled = true;
            return;
        }
        mListener = listener;
        cancelled = false;
        final JSONArray files = request.optJSONArray("downfile");
        new Thread(() -> {
            for (int i = 0; files != null && i < files.length() && !cancelled; i++) {
                JSONObject file = files.optJSONObject(i);
                fetch(file.optString("targeturl"), file.optString("filepath"), file.optString("md5"));
            }
            post(false, result(0, "__DOWNLOAD_END__", "__DOWNLOAD_END__", 0, 0, true));
        }, "downunifix").start();
    }

    private void fetch(String url, String path, String md5) {
        File out = new File(path);
        long size = 0;
        long bytes = 0;
        int code;
        try {
            out.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            size = conn.getContentLength();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0 && !cancelled; ) {
                    os.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    bytes += n;
                    JSONObject progress = result(0, out.getName(), path, size, bytes, false);
                    progress.put("progress", String.valueOf(size > 0 ? (float) bytes / size : 0f));
                    post(true, progress);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            code = md5.isEmpty() || md5.equalsIgnoreCase(hex.toString()) ? 0 : 2;
        } catch (Exception e) {
            code = 1;
        }
        post(false, result(code, out.getName(), path, size, bytes, code == 0));
    }

    private static JSONObject result(int code, String name, String path, long size, long bytes, boolean finished) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("filename", name).put("filepath", path).put("size", size)
                    .put("bytes", bytes).put("finished", finished).put("sessionid", "1");
        } catch (JSONException ignored) {
        }
        return json;
    }

    private void post(boolean progress, JSONObject json) {
        main.post(() -> {
            DownloadListener l = mListener;
            if (l != null) {
                if (progress) {
                    l.onProgress(json);
                } else {
                    l.onFinish(json);
                }
            }
        });
    }
}
