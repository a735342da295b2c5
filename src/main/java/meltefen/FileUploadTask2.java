/*
 * Uploads one local file as a multipart request and tracks the task through integer status codes.
 * uploadFile clears the stored calls and the status. If the file is missing it fails with
 * ERROR_OTHER. Otherwise it builds a request named by the first entry of fileTokenApiPath, sets
 * 90-second timeouts and hands the result to FileUploadTask. Every status change goes through
 * setTaskStatus, which logs the old and new values. updateStatus exposes this to other classes,
 * and describeErrorType maps error codes to short labels.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import java.io.File;

import okhttp3.MediaType;

public class FileUploadTask2 {

    public static final String TAG = "FileUploadTask";

    /**
     * Stages in task order. This class itself only sets NOT_START, TASK_START and UPLOAD_FILE.
     */
    public static final int STATUS_NOT_START = 0;
    public static final int STATUS_TASK_START = 1;
    public static final int START_GET_CC_TOKEN = 2;
    public static final int START_GET_UPLOAD_FILE_TOKEN = 3;
    public static final int STATUS_UPLOAD_FILE = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_FAILED = 6;
    public static final int STATUS_CANCELED = 7;

    public int mStatus = STATUS_NOT_START;

    /**
     * Codes passed to onFailure and describeErrorType. Only ERROR_OTHER is raised in this class.
     */
    public static final int ERROR_SIZE_TOO_BIG = 1;
    public static final int ERROR_NO_CCTOKEN = 2;
    public static final int ERROR_GET_FILE_TOKEN = 3;
    public static final int ERROR_UPLOAD_FILE = 4;
    public static final int ERROR_OTHER = 5;

    public RequestCall mRequestFileTokenCall;
    public RequestCall mUploadFileCall;
    public UploadProgressCallback mUploadFileProgressCallback;

    public String mFilePath;

    public void uploadFile(String filePath, String[] fileTokenApiPath, final UploadCallback uploadCallback) {

        // Both calls are cleared first, so an early failure leaves no call from an earlier upload
        // stored.
        mRequestFileTokenCall = null;
        mUploadFileCall = null;

        setTaskStatus(STATUS_NOT_START);

        // On failure the callback is cast to UploadResultListener, so callers must pass an object
        // that implements it, or a ClassCastException is thrown.
        if (!FileUtil2.fileExists(filePath)) {
            ((UploadResultListener) uploadCallback).onFailure(ERROR_OTHER);
            return;
        }
        mFilePath = filePath;
        // The status goes from TASK_START straight to UPLOAD_FILE; neither token stage is set
        // here.
        setTaskStatus(STATUS_TASK_START);
        setTaskStatus(STATUS_UPLOAD_FILE);

        final File file = new File(mFilePath);
        // A second check on the File built from the stored path. If the file vanished after the
        // first check, the same ERROR_OTHER failure is reported.
        if (!file.exists()) {
            ((UploadResultListener) uploadCallback).onFailure(ERROR_OTHER);
            return;
        }

        FileRequestBuilder builder = new FileRequestBuilder();
        // Only element 0 is read here, so an empty array throws ArrayIndexOutOfBoundsException.
        // The whole array is still passed on to FileUploadTask.
        builder.name = fileTokenApiPath[0];
        builder.file = file;
        builder.mediaType = MediaType.parse("multipart/form-data");
        final RequestCall uploadFileCall = builder
                .addParam("Content-Type", "multipart/form-data")
                .addParam("x-amz-acl", "public-read")
                .build();
        // 90000 ms, or 90 s, applied equally to connect, read and write.
        uploadFileCall.connectTimeout = 90000;
        uploadFileCall.readTimeout = 90000;
        uploadFileCall.writeTimeout = 90000;

        // Stored before execute, so the running call can be reached through mUploadFileCall.
        mUploadFileCall = uploadFileCall;
        // Completion is handled in FileUploadTask, which receives this task, the callback and the
        // path array.
        uploadFileCall.execute(false, new FileUploadTask(this, uploadCallback, fileTokenApiPath));
    }

    /**
     * Static form of setTaskStatus for callers that hold only a task reference.
     */
    public static void updateStatus(FileUploadTask2 task, int newStatus) {
        task.setTaskStatus(newStatus);
    }

    public final void setTaskStatus(int newStatus) {
        Log.d("yks FileUploadTask setStatus",
                String.format("curStatus = %s newStatus = %s", mStatus, newStatus), false);
        mStatus = newStatus;
    }

    /**
     * Unknown codes map to "other", and so do 0 and ERROR_OTHER. For example, 3 gives
     * "getUploadFileToken" and 9 gives "other".
     */
    public static String describeErrorType(int errorType) {
        if (errorType == ERROR_SIZE_TOO_BIG) {
            return "sizeexceed";
        } else if (errorType == ERROR_NO_CCTOKEN) {
            return "cctoken";
        } else if (errorType == ERROR_GET_FILE_TOKEN) {
            return "getUploadFileToken";
        } else if (errorType == ERROR_UPLOAD_FILE) {
            return "uploadfile";
        } else {
            return "other";
        }
    }
}
