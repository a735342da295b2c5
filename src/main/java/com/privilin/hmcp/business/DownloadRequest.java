/*
 * Downloads a cloud file into a temp file on a custom Volley request, resuming from where an
 * earlier attempt stopped. getHeaders asks for bytes from innerCloudFile.downloadedSize onward.
 * handleResponse receives the raw HttpResponse and checks the 206 status, the content type and the
 * Content-Range total against the known file size, then streams the body into the temp file at
 * that offset. Start, progress, finish, retry and errors go to the DownloadResponseListener rather
 * than through deliverResponse, which does nothing. setConfig must run before a response arrives,
 * because handleResponse and isSupport read mConfig without a null check. Failures are also
 * recorded as Countly events.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.DownloadResponseListener;
import com.privilin.hmcp.utils.LogUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.privilin.hmcp.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 本地自定义断点续传DownloadRequest
 * </p>
 **/
public class DownloadRequest extends Request<byte[]> {

    private static final String TAG = DownloadRequest.class.getSimpleName();
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_RANGE = "Content-Range";
    private static final String STREAM_TYPE = "application/octet-stream";
    /**
     * Optional; every callback is null-checked, so without a listener the download still runs but
     * reports nothing.
     */
    private DownloadResponseListener mListener;
    private DownloadConfig mConfig;
    /**
     * 文件对象
     */
    private InnerCloudFile innerCloudFile;
    /**
     * 云文件总大小
     */
    private long fileSize;
    /**
     * 读取缓存大小
     */
    public static final int READ_BUFFER = 6 * 1024;

    public DownloadRequest(InnerCloudFile innerCloudFile, String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.innerCloudFile = innerCloudFile;
        // Read once from the cloud file's metadata; handleResponse compares it with the
        // Content-Range total before writing and with the byte count reached after streaming.
        this.fileSize = innerCloudFile.cloudFile.getSize();
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            if (null == data) {
                return Response.error(new ParseError(response));
            } else {
                return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(byte[] response) {
        // Do Nothing
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        // An open-ended range resumes from the stored offset: with downloadedSize 1000 the header
        // is "bytes=1000-", and with 0 the whole file is requested.
        params.put("Range", "bytes=" + this.innerCloudFile.downloadedSize + "-");
        LogUtils.d(TAG, "download-file: request Range bytes=" + this.innerCloudFile.downloadedSize + "-");
        return params;
    }

    @Override
    public boolean isDownloadRequest() {
        return true;
    }

    /**
     * 重写handleResponse
     */
    @Override
    public byte[] handleResponse(HttpResponse response, ByteArrayPool mPool) {

        LogUtils.d(TAG, "download-file: content-type list: " + this.mConfig.contentTypeList);

        // 获取响应头部
        HashMap<String, String> headersMap = parseHeaders(response);
        // 获取响应码
        int statusCode = response.getStatusCode();

        //若响应返回码不是 206
        boolean isServerAccept = (statusCode == HttpURLConnection.HTTP_PARTIAL);
        // Only 206 Partial Content passes, so a server answering 200 with the full body is
        // rejected with error 1006, even when the request started at byte 0.
        if (!isServerAccept) {
            String failedReason = "error response status code: " + statusCode;
            LogUtils.d(TAG, "download-file: " + failedReason);
            CountlyUtil.recordEvent("12630", failedReason);
            if (null != mListener) {
                mListener.onError(1006, "Bad response");
            }
            cancel();
            // 取消该请求
            byte[] result = new byte[0];
            try {
                // After cancelling, the body is still read into the returned array; a read failure
                // leaves the empty array instead.
                result = NetworkUtility.responseToBytes(response, mPool);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerError e) {
                e.printStackTrace();
            }
            return result;
        }

        byte[] result = new byte[0];
        byte[] buf = new byte[READ_BUFFER];

        boolean isSupport = isSupport(headersMap.get(HEADER_CONTENT_TYPE));
        if (!isSupport) {
            String failedReason = "not support file type: " + headersMap.get(HEADER_CONTENT_TYPE);
            LogUtils.d(TAG, "download-file: " + failedReason);
            CountlyUtil.recordEvent("12630", failedReason);
            if (null != mListener) {
                mListener.onError(1006, "Bad response");
            }
            cancel();
            // 取消请求,终止下载
            try {
                result = NetworkUtility.responseToBytes(response, mPool);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerError e) {
                e.printStackTrace();
            }
            return result;
        }
        LogUtils.d(TAG, "download-file: " + headersMap.get(HEADER_CONTENT_TYPE) + " is support");

        // This check runs before any byte is written, so a file whose size no longer matches
        // leaves the temp file as it was.
        long temFileSize = getFileSize(headersMap);
        if (fileSize != temFileSize) {
            String failedReason = "file size is not match when download response";
            LogUtils.d(TAG, "download-file: " + failedReason);
            CountlyUtil.recordEvent("12630", failedReason);
            if (null != mListener) {
                mListener.onError(1006, "Data error");
            }
            cancel();
            return result;
        }

        // 获取存储的文件名字
        String tmpFileName = innerCloudFile.getTempFileNameWithPah();

        if (TextUtils.isEmpty(tmpFileName)) {
            String failedReason = "download temp file name is null when download response";
            LogUtils.d(TAG, "download-file: " + failedReason);
            CountlyUtil.recordEvent("12630", failedReason);

            if (null != mListener) {
                mListener.onError(1003, "I/O error");
            }
            cancel();
            return result;
        }

        File tmpFile = new File(tmpFileName);
        tmpFile.setWritable(true);
        try {
            if (!tmpFile.exists()) {
                if (tmpFile.canWrite()) {
                    tmpFile.createNewFile();
                    LogUtils.d(TAG, "download-file: " + tmpFileName
                            + " not exists and create file");
                } else {
                    LogUtils.d(TAG, "download-file: " + tmpFileName
                            + " not exists and can not write");
                }
            } else {
                LogUtils.d(TAG, "download-file: " + tmpFileName + " exists");
            }
        } catch (IOException e) {
            String failedReason = "create tmp file exception: " + Log.getStackTraceString(e);
            LogUtils.d(TAG, "download-file: " + failedReason);
            CountlyUtil.recordEvent("12630", failedReason);

            if (null != mListener) {
                mListener.onError(1003, "IO error");
            }
            // A failure creating the file reports 1003 and returns without calling cancel, unlike
            // the checks above.
            return result;
        }

        String errorCode = "12630";
        try {
            // 从文件当前位置下载
            RandomAccessFile tmpFileRaf = new RandomAccessFile(tmpFileName, "rw");
            // Writes resume at the stored offset, e.g. downloadedSize 4096 seeks to byte 4096.
            // Zero or a negative value truncates the file so no bytes from an earlier attempt
            // remain ahead of the new data.
            long downloadSize = this.innerCloudFile.downloadedSize;
            if (downloadSize > 0) {
                tmpFileRaf.seek(downloadSize);
            } else {
                // 当 StartPos <= 0 时，设置文件的长度为0
                tmpFileRaf.setLength(0);
                downloadSize = 0;
            }

            // 通知下载正常开始
            if (null != mListener) {
                // onSuccess marks that the transfer has started, not finished; it fires before any
                // body byte is read.
                mListener.onSuccess();
            }
            long time = System.currentTimeMillis();
            InputStream in = response.getContent();
            errorCode = "12630";
            try {
                int len = -1;
                // Each pass reads up to READ_BUFFER (6144) bytes and reports the running total.
                // Resumed at 1000, three full reads report 7144, 13288 and 19432.
                while ((len = in.read(buf)) != -1) {
                    errorCode = "12630";
                    tmpFileRaf.write(buf, 0, len);
                    downloadSize += len;

                    // 回调进度
                    final long result_progress = downloadSize;
                    if (null != mListener) {
                        mListener.onProgress(fileSize, result_progress);
                    }
                    // Cancellation is checked only after a chunk is written, so up to one buffer
                    // can still land in the file after cancel().
                    if (isCanceled()) {
                        break;
                    }
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG,
                                "download-file: Error occured when calling InputStream.close");
                    }
                }

                tmpFileRaf.close();
                long diffTime = (System.currentTimeMillis() - time) / 1000;
                LogUtils.e(TAG, "download-file: download cost: " + diffTime + "s, file size="
                        + fileSize + "; download size=" + downloadSize);
                // A cancelled transfer skips this branch; onFinish is only reported when the size
                // matches.
                if (fileSize != downloadSize && !isCanceled()) {
                    // 文件大小校验失败
                    long interval = innerCloudFile.downloadRetryStrategy.getInterval();
                    // An interval of -1 means no retry is offered and the download fails with
                    // 1003. Otherwise this method only hands the file and the delay to onRetry.
                    if (interval != -1L) {
                        if (null != mListener) {
                            mListener.onRetry(innerCloudFile, interval);
                        }
                        return result;
                    } else {
                        String errorInfo =
                                "complete download size is not match with source "
                                        + "file size, downloadSize=" + downloadSize
                                        + ", fileSize=" + fileSize;

                        LogUtils.d(TAG, "download-file: " + errorInfo);
                        CountlyUtil.recordEvent("12630", errorInfo);

                        if (null != mListener) {
                            mListener.onError(1003, "An incomplete " +
                                    "file");
                        }
                        return result;
                    }
                } else {
                    if (null != mListener && fileSize == downloadSize) {
                        mListener.onFinish();
                    }
                }
            }
        } catch (IOException e) {
            String failedReason = "download response io exception: " + Log.getStackTraceString(e);
            LogUtils.d(TAG, "download-file: " + failedReason);

            // errorCode is "12630" at every assignment, so IO failures are recorded under the same
            // event key as every other failure here.
            CountlyUtil.recordEvent(errorCode, failedReason);

            if (null != mListener) {
                mListener.onError(1003, "IO error");
            }
        }

        // On the streaming path the returned array is always empty; the downloaded data lives only
        // in the temp file.
        return result;
    }

    /**
     * 暴露监听器
     *
     * @param listener 对应监听器
     */
    public void setListener(DownloadResponseListener listener) {
        this.mListener = listener;
    }

    /**
     * 暴露配置参数
     *
     * @param downloadConfig 对应config
     */
    public void setConfig(DownloadConfig downloadConfig) {
        // A null argument falls back to a default DownloadConfig, so mConfig is non-null after any
        // call.
        if (null != downloadConfig) {
            this.mConfig = downloadConfig;
        } else {
            this.mConfig = new DownloadConfig();
        }

    }

    /**
     * 根据响应内容type判断是否支持下载
     *
     * @param type 对应type
     */
    private boolean isSupport(String type) {
        // A list holding only "all" accepts any type, even a missing header. Otherwise
        // List.contains needs an exact, case-sensitive match, so "application/octet-stream;
        // charset=binary" would not match a listed "application/octet-stream".
        if (mConfig.contentTypeList.size() == 1
                && "all".equals(mConfig.contentTypeList.get(0))) {
            return true;
        } else {
            return mConfig.contentTypeList.contains(type);
        }
    }

    /**
     * 根据响应header解析文件大小
     */
    private long getFileSize(HashMap<String, String> headersMap) {
        // Stays 0 when there is no Content-Range header or its value does not start with "bytes",
        // which then fails the size check unless the cloud file size is also 0.
        long lResult = 0;
        //headers中有Content-Range 节点
        if (headersMap.containsKey(HEADER_CONTENT_RANGE)) {
            String contentRange = headersMap.get(HEADER_CONTENT_RANGE);
            // bytes 0-262438859/262438860
            // 断点 - 文件最后byte/文件总大小
            if (!TextUtils.isEmpty(contentRange) && contentRange.startsWith("bytes")) {
                // 去掉bytes前缀
                contentRange = contentRange.replace("bytes", "").trim();
                String[] values = contentRange.split("/");
                if (null != values && contentRange.length() == 2) {
                    // 获取断点
                    String[] startEnd = values[0].split("-");
                    if (null != startEnd && startEnd.length == 2) {
                        lResult = Long.parseLong(startEnd[1]);
                        long startPos = Long.parseLong(startEnd[0]);
                        String compareFileStartResult = "file break-point=" + innerCloudFile
                                .downloadedSize + "; response break-point=" + startPos;
                        LogUtils.d(TAG, "download-file: " + compareFileStartResult);
                    }
                }
                // 获取文件长度
                int pos = contentRange.indexOf("/");
                // For "bytes 0-262438859/262438860" the stripped text is "0-262438859/262438860",
                // "/" sits at index 11, and 262438860 is returned. That is the total size, not the
                // last byte. A total such as "*" fails to parse and leaves the earlier value.
                if (pos > 0) {
                    try {
                        lResult = Long.parseLong(contentRange.substring(pos + 1));
                    } catch (NumberFormatException e) {
                        // silence
                    }
                }
            }
        }
        return lResult;
    }

    private HashMap<String, String> parseHeaders(HttpResponse response) {

        HashMap<String, String> headersMap = new HashMap<String, String>();
        List<Header> headers = response.getHeaders();
        StringBuffer headersLogger = new StringBuffer();
        for (Header header : headers) {
            String name = header.getName();
            String value = header.getValue();
            // A repeated header name keeps its last value. Content-Type and Content-Range are
            // stored under their canonical names whatever case the server uses.
            String key = name;
            if (HEADER_CONTENT_TYPE.equalsIgnoreCase(name)) {
                key = HEADER_CONTENT_TYPE;
            } else if (HEADER_CONTENT_RANGE.equalsIgnoreCase(name)) {
                key = HEADER_CONTENT_RANGE;
            }
            headersMap.put(key, value);
            String headerInfo = "header: " + name + "; value: " + value;
            headersLogger.append("[").append(headerInfo).append("]");
            LogUtils.d(TAG, "download-file: " + headerInfo);
        }
        // Every header of every response is reported as a single Countly event, each name and
        // value pair wrapped in brackets.
        CountlyUtil.recordEvent("12630", "download response headers: " + headersLogger);
        return headersMap;
    }
}
