/*
 * Builds one download request for a cloud file, hands it to the network engine, and relays request
 * success, progress, completion, errors and retries to an InnerDownloadCallback. Before calling
 * run, the caller sets the engine, URL and config through the setters. run records an analytics
 * event with the file and the Base64-encoded URL, attaches the listeners, marks the job as
 * downloading and submits the request. The status then moves from IDLE to DOWNLOADING and on to
 * FINISH or ERROR, unless cancel sets CANCEL. After cancel, callbacks that still arrive find
 * mCallback null and are not forwarded.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.business.DownloadRequest;
import com.privilin.hmcp.business.INetworkEngine;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.DownloadResponseListener;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起文件下载请求，并将请求结果、下载进度和完成状态回调给调用方
 */
public class DownloadJob implements Runnable {
    /**
     * The status stays STATUS_IDLE until run submits the request; after that, only listener
     * callbacks or cancel change it.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_CANCEL = 4;

    private static final String TAG = DownloadJob.class.getSimpleName();

    private INetworkEngine mEngine;
    private DownloadConfig mDownloadConfig;
    private InnerDownloadCallback mCallback;

    private final InnerCloudFile mFile;
    private String mUrl;
    private String mCid;

    /**
     * run creates the request and cancel clears it, so a cancel before run only sets the status.
     */
    private DownloadRequest request;
    private int status = STATUS_IDLE;
    /**
     * Holds the downloaded byte count from the latest onProgress, and stays 0 until the first
     * progress report.
     */
    private long mDownloadSize;


    /**
     * Only the file and callback are fixed here; run dereferences mEngine directly, so setEngine
     * must be called first.
     */
    public DownloadJob(InnerCloudFile file, InnerDownloadCallback callback) {
        this.mFile = file;
        this.mCallback = callback;
    }

    public void setEngine(INetworkEngine engine) {
        this.mEngine = engine;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setCid(String cid) {
        this.mCid = cid;
    }

    public void setConfig(DownloadConfig config) {
        this.mDownloadConfig = config;
    }

    @Override
    public void run() {

        LogUtils.d(TAG, "download-file: file download executor start");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "request download url");
            jsonObject.put("file", mFile);
            jsonObject.put("url", StringUtils.encodeToBase64String(mUrl));
        } catch (JSONException e) {
        }
        CountlyUtil.recordEvent("12630", jsonObject.toString());

        // Volley-level failures report the fixed code 1004 with the error's message, while onError
        // below passes through the code supplied by the request.
        request = new DownloadRequest(mFile, mUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, "download-file: to request download file error: " + error.toString());
                setStatus(STATUS_ERROR);
                if (mCallback != null) {
                    mCallback.onDownloadFail(mFile, 1004, error.getMessage());
                }
            }
        });

        request.setConfig(mDownloadConfig);
        // With caching off, Volley does not store the downloaded response in its cache.
        request.setShouldCache(false);

        request.setListener(new DownloadResponseListener() {

            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "download-file: request download file success");
                if (mCallback != null) {
                    mCallback.onDownload(mFile);
                }
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "download-file: file download is complete");
                setStatus(STATUS_FINISH);
                if (mCallback != null) {
                    mCallback.onDownloaded(mFile);
                }
            }

            @Override
            public void onProgress(long totalSize, long downloadedSize) {
                mDownloadSize = downloadedSize;
                if (mCallback != null) {
                    mCallback.onProgress(mFile, totalSize, downloadedSize);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d(TAG, "download-file: file download error: " + errorMessage);
                setStatus(STATUS_ERROR);
                if (mCallback != null) {
                    mCallback.onDownloadFail(mFile, errorCode, errorMessage);
                }
            }

            @Override
            public void onRetry(InnerCloudFile innerCloudFile, long delay) {
                if (mCallback != null) {
                    mCallback.onRetry(innerCloudFile, delay);
                }
            }
        });

        // The status is set before submitting, so isDownloading already reports true while the
        // request is in flight.
        setStatus(STATUS_DOWNLOADING);
        mEngine.getRequest(request);
        LogUtils.d(TAG, "download-file: to request download file");
    }

    public void cancel() {
        // A repeated cancel returns here and leaves the request and callback untouched.
        if (status == STATUS_CANCEL) {
            return;
        }

        setStatus(STATUS_CANCEL);

        if (request != null) {
            LogUtils.d(TAG, "download-file: file download request cancel");
            // The listener is detached before cancelling, and mCallback is nulled below, so the
            // constructor's error listener also stops forwarding.
            request.setListener(null);
            request.cancel();
        }
        request = null;
        mCallback = null;
        LogUtils.d(TAG, "download-file: file download executor cancel");
    }

    public boolean isDownloading() {
        return status == STATUS_DOWNLOADING;
    }

    public InnerCloudFile getFile() {
        return mFile;
    }

    public long getProgress() {
        return mDownloadSize;
    }

    private void setStatus(int status) {
        this.status = status;
    }
}
