/*
 * Reads the reply asking for crash-upload authority. With code "ok" in any case and both an upload
 * and a download URL present, it queues an UploadTask on the crash state's executor. Every other
 * outcome records has_no_upload_authority.
 */
package meltefen;

import org.json.JSONObject;

public class UploadAuthResponseHandler extends JsonResponseConverter {
    public final AppCrashState crashState;

    public UploadAuthResponseHandler(AppCrashState appCrashState) {
        this.crashState = appCrashState;
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;
        if ("ok".equalsIgnoreCase(response.optString("code"))) {
            // A reply with code ok but no data object is treated as having no URLs.
            JSONObject data = response.optJSONObject("data");
            if (data == null) data = new JSONObject();
            // optString gives an empty string for a missing key, so an absent URL fails the check
            // below rather than being null.
            String[] urls = {data.optString("upload_url"), data.optString("download_url")};
            // Both URLs are needed: a reply with an upload URL but no download URL is recorded as
            // no authority.
            if (StringUtil.isNotEmptyOrNull(urls[0]) && StringUtil.isNotEmptyOrNull(urls[1])) {
                this.crashState.executor.execute(this.crashState.new UploadTask(urls));
            } else {
                CrashReporter.recordEvent(AppContextHolder.getApplication(), "has_no_upload_authority", 0L);
            }
        } else {
            CrashReporter.recordEvent(AppContextHolder.getApplication(), "has_no_upload_authority", 0L);
        }
    }

    @Override
    public void onFailure(Exception exc, int code) {
        CrashReporter.recordEvent(AppContextHolder.getApplication(), "has_no_upload_authority", 0L);
    }
}
