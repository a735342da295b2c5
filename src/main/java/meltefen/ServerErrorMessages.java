/*
 * Maps server result codes to user-facing strings. The static block loads localized texts for nine
 * codes into a map keyed by each code's decimal string. getMessage prefers the mapped text, then
 * the caller's default, and last a generic system-error text with the code filled in.
 */
package meltefen;

import android.text.TextUtils;

import com.netease.ccrecordlivesdk.R;

import java.util.HashMap;
import java.util.Map;

public class ServerErrorMessages {
    public static Map<String, String> messages = new HashMap<>();

    static {
        putMessage(503, R.string.ccrlsdk_server_code_result_maintain);
        putMessage(412, R.string.ccrlsdk_server_code_result_code_412);
        putMessage(415, R.string.ccrlsdk_server_code_result_code_415);
        putMessage(416, R.string.ccrlsdk_server_code_result_code_416);
        putMessage(420, R.string.ccrlsdk_server_code_result_code_420);
        putMessage(422, R.string.ccrlsdk_server_code_result_code_422);
        putMessage(423, R.string.ccrlsdk_server_code_result_code_423);
        putMessage(427, R.string.ccrlsdk_server_code_result_code_427);
        putMessage(460, R.string.ccrlsdk_server_code_result_code_460);
    }

    public static void putMessage(int code, int messageResId) {
        messages.put(String.valueOf(code), ResourceHelper.getString(messageResId, new Object[0]));
    }

    public static String getMessage(int code, String defaultMessage) {
        String key = String.valueOf(code);
        String message = defaultMessage;
        if (messages.containsKey(key)) {
            message = messages.get(key);
        }
        // For example, 503 returns its mapped text; 500 with a null or "" default returns the
        // generic text with 500 filled in; a mapped code whose text is empty also falls through to
        // the generic text.
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return ResourceHelper.getString(R.string.ccrlsdk_login_error_code_system_error_with_code,
                new Object[]{Integer.valueOf(code)});
    }
}
