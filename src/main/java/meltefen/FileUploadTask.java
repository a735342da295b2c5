/*
 * Receives the HTTP outcome of a file upload. It records a finished or failed status on the owning
 * uploader, then notifies the caller's callback.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import java.net.HttpURLConnection;

public class FileUploadTask extends StringResponseConverter {

    public final FileUploadTask2 uploader;
    public final UploadCallback callback;
    public final String[] filePaths;

    public FileUploadTask(FileUploadTask2 uploader, UploadCallback callback, String[] filePaths) {
        this.uploader = uploader;
        this.callback = callback;
        this.filePaths = filePaths;
    }

    @Override
    public void onSuccess(Object response, int code) {
        Log.d("FileUploadTask", "onResponse statusCode:" + code + ", resp:" + ((String) response));
        // Only exactly 200 counts as success, so other 2xx codes such as 201 take the failure
        // branch.
        if (code == HttpURLConnection.HTTP_OK) {
            uploader.setTaskStatus(FileUploadTask2.STATUS_FINISHED);
            // Reports the second entry of filePaths, so the array must hold at least two elements.
            callback.onSuccess(filePaths[1]);
        } else {
            uploader.setTaskStatus(FileUploadTask2.STATUS_FAILED);
            // Non-200 responses and exceptions both report failure code 4, so the callback cannot
            // tell them apart.
            callback.onFailure(4);
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        Log.e("FileUploadTask", "onError statusCode:" + code + ", err:" + (e.getCause() != null ? e.getCause().toString() : "null"), false);
        uploader.setTaskStatus(FileUploadTask2.STATUS_FAILED);
        callback.onFailure(4);
    }
}
