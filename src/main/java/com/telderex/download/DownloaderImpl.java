/*
 * Downloads one remote file over HTTP into a local path and resumes partial downloads by sending a
 * Range header from the current file length. A download record looked up by URL holds the eTag,
 * total length, elapsed time and finished flag. start() posts work to the network executor, where
 * the running flag admits one downloadInBackground at a time. downloadInBackground either reports
 * an existing file as complete, or checks the eTag and free space, streams bytes into the file and
 * finishes through renameDownloadedFile and scheduleDownload. Listener callbacks and delayed
 * restarts are posted to the main thread, and the read loop polls the paused and canceled flags
 * that other threads set.
 */
package com.telderex.download;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.db.DownloadDao;
import com.telderex.db.DownloadDatabase;
import com.telderex.db.DownloadRecord;
import com.telderex.db.SqliteDownloadDao;
import com.telderex.speed.SpeedListener;
import com.telderex.speed.SpeedLimiter;
import com.telderex.speed.SpeedStat;
import com.telderex.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderImpl implements Downloader {
    private static final String TAG = "YIKE.DownloaderImpl";
    // 下载时额外预留的磁盘空间 200MB
    private static final long STORAGE_THRESHOLD = 209715200L;

    public final String saveDir; // 文件目录
    public final String filePath;// 文件路径
    public final String fileUrl;// 资源网络地址
    public String taskId; // 任务id
    public String md5;//资源md5值
    public boolean checkMd5;//是否检查md5
    /**
     * Polled after each buffer is written in downloadInBackground, so a pause takes effect at the
     * next chunk of at most 1024 bytes. The partial file is kept for resuming.
     */
    public boolean paused;//是否暂停
    /**
     * Polled in the read loop like paused. When it is set, the finally block of
     * downloadInBackground deletes the file, and an IOException no longer schedules a restart.
     */
    public boolean canceled;//是否取消下载
    public long currentSize; //当前下载大小
    public long totalSize;    //总大小
    /**
     * start raises -1 to 0 with Math.max. scheduleRestart only posts a restart while this is below
     * 100.
     */
    public int progress = -1;    //进度 0~100 未初始化为-1
    public boolean suffixMode;//是否为后缀模式
    /**
     * When nonzero and equal to the local file length, downloadInBackground reports completion
     * without sending any request.
     */
    public long expectedLength;//资源文件预期大小
    /**
     * In suffix mode this is appended to the working path during the download.
     * renameDownloadedFile moves the file to filePath on success.
     */
    public String suffix;//预期文件的新后缀
    public Bundle extend;    //用于保存扩展字段的信息
    //自定义操作对象
    public SpeedListener additionalAction;
    /**
     * Static, so one throttle window is shared by every downloader instance. A report from one
     * task can suppress the next report of another task within the same second.
     */
    public static final AtomicLong lastReportTime = new AtomicLong();
    /**
     * Set by compareAndSet inside the posted task and cleared on every exit of
     * downloadInBackground. A second start while a download runs therefore does nothing.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final List<Listener> listeners = new ArrayList<>();
    public DownloadDao downloadDao; // 下载的数据库访问对象
    /**
     * Counts the bytes on disk including the resumed offset. getAverageSpeedKBps divides it by
     * elapsed time.
     */
    public long downloadedBytes; //已下载的大小
    public SpeedStat progressTracker; // 测速器跟踪进度 下载速度
    public SpeedLimiter speedCounter; // 测速器

    /**
     * Static and created lazily by getHttpClient, so all instances share one client.
     */
    public static OkHttpClient httpClient; // 用于请求网络的实例
    //网络请求重试信息
    public int retryCount;
    /**
     * Limits only the restarts caused by unsuccessful HTTP responses in retryDownload. Restarts
     * after an IOException do not touch retryCount.
     */
    public int maxRetryCount = 3;

    /**
     * Kept as one instance so that pause() can remove a pending delayed restart with
     * cancel(restartRunnable).
     */
    public final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };


    public static TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            throw new IllegalStateException("Should never be called");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    public static OkHttpClient getHttpClient() {
        if (null == httpClient) {
            // The pool keeps 0 idle connections with a 1 ms keep-alive, so connections are not
            // reused between requests. Read and connect timeouts are 6 seconds each.
            OkHttpClient client = new OkHttpClient.Builder().connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS)).
                    readTimeout(6000, TimeUnit.MILLISECONDS).connectTimeout(6000, TimeUnit.MILLISECONDS).build();
            try {
                SSLContext ssLContext = SSLContext.getInstance("TLSv1");
                ssLContext.init(null, trustManagers, new SecureRandom());
                // 此处构建出的客户端并未被使用
                client.newBuilder().sslSocketFactory(ssLContext.getSocketFactory(), (X509TrustManager) trustManagers[0]).build();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The stored client is the one built before the try block.
            httpClient = client;
        }
        return httpClient;
    }

    /**
     * @param id       资源的id
     * @param url      资源的url
     * @param saveDir  资源保存在本地磁盘上的目录
     * @param fileName 资源保存在本地磁盘上的文件名
     * @param md5      资源的md5
     */
    public DownloaderImpl(String id, String url, String saveDir, String fileName, String md5) {
        LogUtil.d(TAG, "id=" + id + ", url=" + url + ", dir=" + saveDir + ", fileName=" + fileName + ", md5=" + md5);
        this.taskId = id;
        this.fileUrl = url;
        this.saveDir = saveDir;
        // The path is the directory and the file name joined with a single "/", for example "dir"
        // and "a.bin" give "dir/a.bin".
        this.filePath = this.saveDir + "/" + fileName;
        this.md5 = md5;
        this.progressTracker = new SpeedStat();
    }

    @Override
    public void setRetryStartMaxCount(int maxCount) {
        this.maxRetryCount = maxCount;
    }

    //设置检查resource的md5
    @Override
    public void openCheckMd5(boolean openCheckMd5) {
        this.checkMd5 = openCheckMd5;
    }

    @Override
    public void openSuffixMode(boolean openSuffixMode, String suffix) {
        this.suffixMode = openSuffixMode;
        this.suffix = suffix;
    }

    @Override
    public void start() {
        LogUtil.d(TAG, "start.");
        paused = false;
        AppExecutors.networkIO().execute(new Runnable() {
            public void run() {
                if (running.compareAndSet(false, true)) {
                    File saveDirFile = new File(saveDir);
                    if (!saveDirFile.exists()) {
                        saveDirFile.mkdirs();
                    }
                    if (null == downloadDao) {
                        downloadDao = new SqliteDownloadDao(DownloadDatabase.getInstance(YiKeUtil.sContext).downloadDao);
                    }
                    progress = Math.max(0, progress);
                    downloadInBackground();
                }
            }
        });
    }

    @Override
    public void start(final boolean isDeleteFile) {
        LogUtil.d(TAG, "start.");
        paused = false;
        AppExecutors.networkIO().execute(new Runnable() {
            public void run() {
                if (running.compareAndSet(false, true)) {
                    File saveDirFile = new File(saveDir);
                    if (!saveDirFile.exists()) {
                        saveDirFile.mkdirs();
                    }
                    if (isDeleteFile && !TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        file.delete();
                    }
                    if (null == downloadDao) {
                        downloadDao = new SqliteDownloadDao(DownloadDatabase.getInstance(YiKeUtil.sContext).downloadDao);
                    }
                    progress = Math.max(0, progress);
                    downloadInBackground();
                }
            }
        });
    }

    @Override
    public void pause() {
        LogUtil.d(TAG, "pause");
        // Besides setting the flag seen by the read loop, this removes any restart waiting on the
        // main thread, so a scheduled retry does not resume the download.
        paused = true;
        AppExecutors.mainThread().cancel(restartRunnable);
    }

    @Override
    public void cancel() {
        // Only sets the flag. The network thread notices it at the next chunk, or at the
        // IOException handler and the finally block.
        canceled = true;
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    public String getId() {
        return taskId;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public Bundle getExtend() {
        return extend;
    }

    @Override
    public void setExtend(Bundle extend) {
        this.extend = extend;
    }

    /**
     * 下载操作
     * 1. 文件已经存在并且相对应，回调成功，完成处理
     * 2. 文件存在，但是不相对应
     * 2.1 恢复下载, 回调成功，完成处理
     * 2.2 重新下载
     * 3. 下载文件
     */
    public final void downloadInBackground() {
        // The record is keyed by URL, not by taskId, so two tasks with the same URL share one
        // record.
        DownloadRecord DBBean = ((SqliteDownloadDao) downloadDao).findByUrl(fileUrl);
        // 表示没下载过， 重新下载一次
        if (null == DBBean) {
            // A fresh record is marked newCreate. Later code then inserts it instead of updating
            // it and discards any bytes left on disk.
            DBBean = new DownloadRecord();
            DBBean.url = fileUrl;
            DBBean.newCreate = true;
            DBBean.path = filePath;
        }
        LogUtil.d(TAG, "downloadInBackground: DBBean=" + DBBean);

        // 表示开始准备下载
        String mPath = TextUtils.isEmpty(DBBean.path) ? filePath : DBBean.path;
        if (suffixMode) {
            mPath += suffix;
        }

        File file = new File(mPath);
        LogUtil.d(TAG, "downloadInBackground: mPath = " + mPath + ", mUrl=" + fileUrl);
        // 此文件已经存在
        long downloadLength = 0L;
        if (file.exists()) {
            // The length is checked for a negative value below and treated as an unusable file.
            downloadLength = FileUtil.getFileLength(mPath);
        }
        LogUtil.d(TAG, taskId + " has downloadLength: " + downloadLength);
        //如果文件存在且和实际相等时不需在进行下载
        if ((expectedLength != 0 && downloadLength == expectedLength) || isDownloadFinished()) {
            // Reached when expectedLength matches or isDownloadFinished accepts the file. The
            // record is marked finished and success is posted with the stored elapsed time, with
            // no network request.
            LogUtil.d(TAG, "Resource has downloaded, do not need to download 1..");
            progress = 100;
            notifyProgress(progress, downloadLength, downloadLength, 0);
            DBBean.finished = 1;
            ((SqliteDownloadDao) downloadDao).update(DBBean);
            scheduleDownload(DBBean.takeTimeMs);
            running.set(false);
            return;
        }

        //新建任务并且文件已经存在
        // 目标文件存在  文件异常 则删除该临时文件
        if (downloadLength < 0 || (DBBean.newCreate && downloadLength != 0)) {
            // Entered for a negative length or a new record that finds bytes already on disk.
            // Restarting from 0 keeps the Range header consistent with the record just created.
            LogUtil.d(TAG, "New download task and the file already exists, delete the file and start");
            file.delete();
            downloadLength = 0L;
        }
        OkHttpClient client = getHttpClient();
        // With 1048576 bytes on disk the header is "bytes=1048576-". The response content length
        // is then only the remaining bytes, which is why totalSize adds downloadLength to it.
        Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadLength + "-").url(fileUrl).build();

        LogUtil.d(TAG, "Request: " + request.toString());
        Response response = null;
        RandomAccessFile out = null;
        InputStream is = null;
        try {
            // The call runs synchronously on the network thread. Each return inside this try still
            // passes through the finally block, which closes the streams and clears running.
            response = client.newCall(request).execute();
            if (null != response) {
                LogUtil.d(TAG, "response.success:" + response.isSuccessful() + ", response header: " + response.headers());
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String eTag = response.headers().get("eTag");
                    long toatlContentLength = body != null ? body.contentLength() : 0;
                    LogUtil.d(TAG, "response eTag=" + eTag + ", length=" + toatlContentLength + ", DB.eTag=" + DBBean.eTag);

                    // 网络文件数据长度不为0，则进行本地文件信息的检查判断
                    if (0 != toatlContentLength) {
                        // 在数据库中检测到没下载过或者此id下载过，但不存在下载数据. 直接更新网络eTag，完成新文件下载
                        if (DBBean.newCreate) {
                            // For a new record the file was emptied above, so the content length
                            // of this response is the full size and is stored as totalLength.
                            DBBean.eTag = eTag;
                            DBBean.totalLength = toatlContentLength;
                            ((SqliteDownloadDao) downloadDao).insert(DBBean);
                        } else {
                            // 以前存在下载记录，则检查服务器的eTag与之前的是否相等
                            if (!(null == eTag || eTag.equalsIgnoreCase(DBBean.eTag))) {
                                // A null eTag counts as a match. On a different eTag the partial
                                // file is discarded and the new eTag saved. The restart fires 10
                                // seconds later, after the finally block has cleared running, so
                                // the restart's compareAndSet can succeed.
                                file.delete();
                                DBBean.eTag = eTag;
                                ((SqliteDownloadDao) downloadDao).update(DBBean);
                                LogUtil.d(TAG, "Resource has changed, ReStart download..");
                                scheduleRestart();
                                return;
                            }
                            if (downloadLength == 0) {// 开始重新下载
                                // A known record with an empty file starts over, resetting its
                                // total, elapsed time and finished flag.
                                DBBean.totalLength = toatlContentLength;
                                DBBean.takeTimeMs = 0; //毫秒
                                DBBean.finished = 0;
                                ((SqliteDownloadDao) downloadDao).update(DBBean);
                            } else {// 开始断点续传
                                // 缓存下载长度等于文件长度
                                if (downloadLength == DBBean.totalLength) {
                                    // The bytes on disk already equal the stored total, so success
                                    // is reported without reading the body.
                                    LogUtil.d(TAG, "Resource has downloaded, do not need to download..");
                                    progress = 100;
                                    DBBean.finished = 1;
                                    ((SqliteDownloadDao) downloadDao).update(DBBean);
                                    notifyProgress(progress, downloadLength, downloadLength, 0);
                                    scheduleDownload(DBBean.takeTimeMs);
                                    return;
                                }
                            }
                        }

                        //检查磁盘存储空间
                        totalSize = downloadLength + toatlContentLength;
                        // The free space needed is the bytes still to come plus a fixed reserve.
                        // For example, with 500 MB remaining and 100 MB already on disk, 200 + 500
                        // = 700 MB must be free. storageInfo[0] is logged as total space and
                        // storageInfo[1] is compared as available space.
                        long needStoregeLength = STORAGE_THRESHOLD + toatlContentLength;
                        // If the storage info is null, the check is skipped and the download
                        // proceeds.
                        long[] storageInfo = SystemUtils.getStorageInfo();
                        LogUtil.d(TAG, "storageInfo=" + Arrays.toString(storageInfo));
                        if (null != storageInfo && storageInfo[1] < needStoregeLength) {
                            JSONObject errObject = new JSONObject();
                            try {
                                errObject.put("totalStorage", storageInfo[0]);
                                errObject.put("availableStorage", storageInfo[1]);
                                errObject.put("contentLength", toatlContentLength);
                                errObject.put("downloadedLength", downloadLength);
                                errObject.put("needLength", needStoregeLength);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogUtil.d(TAG, "Storage Failed: " + errObject);
                            // Code 10003 carries the JSON above as its message.
                            notifyFailed(10003, errObject.toString());
                            running.set(false);
                            return;
                        }

                        // A streaming digest is only valid when the whole file passes through this
                        // loop. Resumed downloads are hashed from disk after completion instead.
                        MessageDigest messageDigest = checkMd5 && (downloadLength == 0) ? FileUtil.getMessageDigest() : null;
                        // This is the full size stored in the record when the download began, not
                        // the remaining length of this response.
                        final long downloadSize = DBBean.totalLength;
                        is = response.body().byteStream();

                        // Mode "rw" creates the file if it is missing. Seeking to downloadLength
                        // appends new bytes after the ones already saved without truncating.
                        out = new RandomAccessFile(file, "rw");
                        out.seek(downloadLength);
                        byte[] buffer = new byte[1024];
                        int length;
                        long downloadedThisTime = 0;

                        // Seeded with the stored elapsed time, so timing accumulates across
                        // resumed sessions.
                        progressTracker.startTiming(DBBean.takeTimeMs);
                        //通知开始
                        notifyStart();

                        // The multiplication is done in long before the int cast. For example,
                        // 25,000,000 of 100,000,000 bytes gives 25.
                        int percentage = (int) (downloadLength * 100 / downloadSize);
                        long rangLength = downloadLength;
                        notifyProgress(percentage, downloadLength, downloadSize, 0);
                        LogUtil.d(TAG, "start download from position: " + downloadLength);
                        // 开始下载
                        while ((length = is.read(buffer)) != -1) {
                            downloadedThisTime += length;
                            downloadedBytes = downloadedThisTime + rangLength;
                            out.write(buffer, 0, length);
                            if (messageDigest != null) {
                                messageDigest.update(buffer, 0, length);
                            }
                            progressTracker.accumulate(downloadDao, DBBean, length);
                            speedCounter.adjustSpeed(length);
                            // The current chunk has already been written. On cancel the finally
                            // block deletes the file, while on pause the file stays, so the next
                            // start resumes from its length.
                            if (canceled) {
                                notifyCanceled();
                                running.set(false);
                                return;
                            }
                            if (paused) {
                                notifyPaused();
                                running.set(false);
                                return;
                            }
                            currentSize = rangLength + downloadedThisTime;
                            // For example, a rangLength of 40,000 plus 10,000 new bytes out of
                            // 100,000 gives 50.
                            percentage = (int) ((rangLength + downloadedThisTime) * 100 / downloadSize);
                            reportProgress(false, percentage, (rangLength + downloadedThisTime), downloadSize);
                        }

                        LogUtil.d(TAG, taskId + " download bytes this time: " + downloadedThisTime + ", total bytes Length: " + downloadSize);
                        // Only an exact match counts as complete. Any shortfall or excess ends
                        // with code 10002 and deletes the file.
                        if (downloadedThisTime + rangLength == downloadSize) {
                            progressTracker.reportSpeed(DBBean, downloadSize);
                            // Forced, so the final 100% report is never dropped by the one-second
                            // throttle.
                            reportProgress(true, 100, downloadSize, downloadSize);
                            if (checkMd5) {
                                // A digest that started from byte 0 covers the whole file.
                                // Otherwise the file is read again from disk to compute its MD5.
                                String fileMd5 = rangLength == 0 ? FileUtil.digest(messageDigest) : FileUtil.getFileMD5(file);
                                String expectedMD5 = md5;
                                if (!TextUtils.equals(fileMd5, expectedMD5)) {
                                    String message = "URL: " + fileUrl + " Expected MD5: " + expectedMD5 + " Actual MD5: " + fileMd5;
                                    LogUtil.d(TAG, message);
                                    notifyFailed(10001, "File MD5 verification failed " + message);
                                    // On a mismatch the file is deleted, so the next start
                                    // downloads from byte 0.
                                    file.delete();
                                    running.set(false);
                                    return;
                                } else {
                                    LogUtil.d(TAG, taskId + " download success");
                                    renameDownloadedFile(file);
                                    return;
                                }
                            } else {
                                // 完全下载成功
                                LogUtil.d(TAG, taskId + "download success");
                                // 下载成功的标记
                                renameDownloadedFile(file);
                                return;
                            }
                        } else {
                            LogUtil.d(TAG, "FailText : total download length = " + (downloadedThisTime + rangLength) + ", contentLength = " + downloadSize);
                            notifyFailed(10002, "Unequal file length");
                            file.delete();
                            running.set(false);
                            return;
                        }
                    }

                    // 网络文件大小为0，表示无法请求。
                    notifyFailed(10005, "http response file length is 0");
                    // Reached when the reported content length is 0. Code 10005 is sent in every
                    // case, and the file is deleted only if the task was also canceled.
                    if (canceled) {
                        file.delete();
                    }
                    try {
                        response.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    running.set(false);
                    return;
                } else {
                    // An unsuccessful HTTP status uses the counted retry path instead of the
                    // unlimited IOException restart.
                    retryDownload(downloadLength);
                    //注意最下面进行了response.close();所有return之前不用close()
                    return;
                }
            }
        } catch (IOException ex) {
            LogUtil.e(TAG, taskId + "IOException: " + ex.getMessage());
            ex.printStackTrace();
            // A paused or canceled task is not restarted. Other I/O failures restart after the 10
            // second delay, with no limit on the count.
            if (!canceled && !paused) {
                scheduleRestart();
            }
        } finally {
            // Every exit of the try runs these steps: close the input, close the file, delete the
            // file on cancel, and close the response.
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
                if (canceled) {
                    file.delete();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared last, so a delayed restart can only take over once this attempt has fully
            // released its resources.
            running.set(false);
        }
    }

    /**
     * Compares whole seconds, not elapsed milliseconds. A last report at 12.9 s and a current time
     * of 13.1 s give 13 - 12 = 1, so a report is sent after only 0.2 s.
     */
    public final void reportProgress(boolean force, int percentage, long downloadSize, long downloadTotalSize) {
        long time = System.currentTimeMillis();
        if (force || (time / 1000 - lastReportTime.get() / 1000 >= 1)) {
            lastReportTime.set(System.currentTimeMillis());
            int realSpeedKBps = getRealSpeedKBps();
            LogUtil.d(TAG, Thread.currentThread().getName() + " progress: " + percentage + " currentSize: " + downloadSize + " totalSize: " + downloadTotalSize + " speed: " + realSpeedKBps);
            notifyProgress(percentage, downloadSize, downloadTotalSize, realSpeedKBps);
        }
    }

    /**
     * Allows up to maxRetryCount delayed restarts. With the default of 3, the fourth unsuccessful
     * response fails with code 10006. running is cleared by the caller's finally block.
     */
    public final void retryDownload(long downloadLength) {
        if (retryCount < maxRetryCount) {
            retryCount++;
            scheduleRestart();
        } else {
            notifyFailed(10006, "Maximum number of retries exceeded。 downloadLength : " + downloadLength);
        }
    }

    /**
     * Outside suffix mode the file already sits at its final path and rename_result stays true. In
     * suffix mode any existing file at filePath is deleted first, so that renameTo can take its
     * place.
     */
    public final void renameDownloadedFile(File file) {
        boolean rename_result = true;
        if (suffixMode) {
            File targetPath = new File(filePath);
            if (targetPath.exists()) {
                targetPath.delete();
            }
            rename_result = file.renameTo(targetPath);
        }
        if (rename_result) {
            progress = 100;
            // The record was inserted or updated earlier in downloadInBackground and is read again
            // here by URL, so that it can be marked finished.
            DownloadRecord recordBean = ((SqliteDownloadDao) downloadDao).findByUrl(fileUrl);
            recordBean.finished = 1;
            ((SqliteDownloadDao) downloadDao).update(recordBean);
            // The elapsed time from progressTracker is passed on to SuccessNotifier.
            scheduleDownload(progressTracker.elapsedMillis);
        } else {
            LogUtil.d(TAG, "Failed to modify file suffix in suffix mode");
            notifyFailed(10016, "Failed to modify file suffix in suffix mode");
        }
        running.set(false);
    }

    /**
     * Without an additional action, success is posted straight away. With one, the action is cast
     * to SupportDownloader.BigPatchAction and run on the calling thread first, and only a true
     * result leads to success, otherwise code 10004.
     */
    public final void scheduleDownload(long downloadSize) {
        if (null == additionalAction) {
            AppExecutors.mainThread().execute(new SuccessNotifier(this, downloadSize));
        } else {
            SupportDownloader.BigPatchAction action = (SupportDownloader.BigPatchAction) additionalAction;
            if (action.performDownloadAction()) {
                AppExecutors.mainThread().execute(new SuccessNotifier(this, downloadSize));
            } else {
                notifyFailed(10004, "Additional Action Fail");
            }
        }
    }

    public final void scheduleRestart() {
        // Finished tasks are not restarted. Otherwise restartRunnable runs on the main thread
        // after 10,000 ms and calls start(), which posts the work back to the network executor.
        if (progress < 100) {
            AppExecutors.mainThread().execute(restartRunnable, 10 * 1000);
        }
    }

    public final void notifyStart() {
        // Each notify method posts a loop over the listeners to the main thread, so callbacks
        // never run on the download thread.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onStart();
                }
            }
        });
    }

    public final void notifyProgress(int percentage, long downloadSize, long downloadTotalSize, int updateDownloadSpeed) {
        // The arguments are captured when the runnable is posted. A later progress change does not
        // alter what this callback receives.
        AppExecutors.mainThread().execute(new Runnable() {
            public void run() {
                for (Listener l : listeners) {
                    l.onProgress(percentage, downloadSize, downloadTotalSize, updateDownloadSpeed);
                }
            }
        });
    }

    public final void notifyFailed(int code, String msg) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onFailed(code, msg);
                }
            }
        });
    }

    public final void notifyPaused() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onPaused();
                }
            }
        });
    }

    public final void notifyCanceled() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onCanceled();
                }
            }
        });
    }

    @Override
    public boolean isDownloadFinished() {
        // With MD5 checking on, the hash of filePath is compared with md5. In suffix mode this is
        // the final path, not the working file.
        if (checkMd5) {
            String fileMD5 = FileUtil.getFileMD5(filePath);
            LogUtil.d(TAG, "isDownloadFinished() actualMd5=" + fileMD5 + " expectedMD5=" + md5);
            return TextUtils.equals(fileMD5, md5);
        } else {
            if (null == downloadDao) {
                // Created lazily because this method can run before start() has set up the DAO.
                downloadDao = new SqliteDownloadDao(DownloadDatabase.getInstance(YiKeUtil.sContext).downloadDao);
            }
            DownloadRecord recordBean = ((SqliteDownloadDao) downloadDao).findByUrl(fileUrl);
            String mPath = (null != recordBean && !TextUtils.isEmpty(recordBean.path)) ? recordBean.path : filePath;
            File file = new File(mPath);
            LogUtil.d(TAG, "isDownloadFinished() bean=" + recordBean + ", file[" + mPath + "] is len=" + file.length());
            // The file and its record must both exist, and the record must be marked finished or
            // have a totalLength equal to the file length.
            return (file.exists() && null != recordBean && (recordBean.finished > 0 || recordBean.totalLength == file.length()));
        }
    }

    @Override
    public void setDownloaderAdditionalAction(SpeedListener speedListener) {
        this.additionalAction = speedListener;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearAllListener() {
        listeners.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((null == obj) || (DownloaderImpl.class != obj.getClass())) {
            return false;
        }
        // Equality uses fileUrl alone, so two downloaders for the same URL with different ids or
        // paths are equal. hashCode hashes the same field to stay consistent.
        return fileUrl.equals(((DownloaderImpl) obj).fileUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileUrl);
    }

    @Override
    public int getAverageSpeedKBps() {
        if (0 == progressTracker.elapsedMillis) {
            return 0;
        }
        // Bytes divided by milliseconds gives about kilobytes per second. For example, 5,000,000
        // bytes in 10,000 ms gives 500.
        return (int) (downloadedBytes / progressTracker.elapsedMillis);
    }

    @Override
    public int getRealSpeedKBps() {
        // Reports 0 whenever no download is running, even if the tracker still holds a last
        // measured value.
        return isRunning() ? progressTracker.speedKBps : 0;
    }

    @Override
    public long getTakeTimeMs() {
        // This time includes the time carried over from earlier sessions through startTiming.
        return progressTracker.elapsedMillis;
    }
}
