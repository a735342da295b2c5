/*
 * Helpers for server JSON replies. They provide a shared error-mapping function, a factory for the
 * result-to-data mapper, and a parser that turns a reply into an ok flag and a reason code.
 */
package meltefen;

import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public class ResponseParser2 {

    public static final Function<Object, Completable> jsonMapper = new CancellationErrorFunction();

    public static Function<JSONObject, Observable<JSONObject>> createResultMapper() {
        return new ResultDataFunction();
    }

    /**
     * "code" takes precedence over "result". For example, {"code":"0"} or {"code":"OK"} gives
     * (true, -1), {"result":3} gives (false, 3), and a reply with neither key gives (false, -1).
     */
    public static Pair<Boolean, Integer> parseResultCode(JSONObject response) {
        final boolean isCodeOk;
        final int reason;
        if (response.has("code")) {
            String status = response.optString("code", "");
            isCodeOk = status.equalsIgnoreCase("ok") || status.equals("0");
            reason = isCodeOk ? -1 : StringUtil.parseIntOrDefault(status, -1);
        } else if (response.has("result")) {
            int result = response.optInt("result", -1);
            isCodeOk = result == 0;
            reason = result;
        } else {
            reason = -1;
            isCodeOk = false;
        }
        return Pair.create(isCodeOk, reason);
    }

}
