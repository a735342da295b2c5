/*
 * Callback for reporting a finished file upload. Success is only logged at debug level; failure is
 * logged as a warning and counted as a bind_file_error event.
 */
package meltefen;

import org.json.JSONObject;

public class UploadFileSuccessHandler extends JsonResponseConverter {
    public final AppCrashState crashState;

    public UploadFileSuccessHandler(AppCrashState appCrashState) {
        this.crashState = appCrashState;
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;
        this.crashState.logger.d("sendUploadFileSuccessInfo success ");
    }

    @Override
    public void onFailure(Exception exc, int code) {
        this.crashState.logger.w("sendUploadFileSuccessInfo fail ", exc, new Object[0]);
        CrashReporter.recordEvent(AppContextHolder.getApplication(), "bind_file_error", 0L);
    }
}
