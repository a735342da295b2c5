/*
 * Upload failure handler: it clears the crashing flag on crashCallback.this$0, turns the error
 * code into text with FileUploadTask2.describeErrorType and reports that text through
 * CrashReporter.reportError with 0L.
 */
package meltefen;

public class ErrorCodeCallback implements UploadCallback {
    public final CrashUploadManager.CrashCallback crashCallback;

    public ErrorCodeCallback(CrashUploadManager.CrashCallback crashCallback) {
        this.crashCallback = crashCallback;
    }

    @Override // meltefen.UploadCallback
    public void onFailure(int errcode) {
        this.crashCallback.this$0.crashing = false;
        String errmsg = FileUploadTask2.describeErrorType(errcode);
        CrashReporter.reportError(AppContextHolder.getApplication(), errmsg, 0L);
    }
}
