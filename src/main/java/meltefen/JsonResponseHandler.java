/*
 * Turns untyped converter callbacks into JSON-typed ones while checking for expired tokens. A
 * success body whose claim JwtHelper finds expired, or a failure it marks as an expired HTTP
 * error, starts a new token fetch with the callback field as its listener, and the subclass is not
 * called. In every other case the typed onSuccess or onFailure runs.
 */
package meltefen;

import com.netease.cc.common.jwt.JwtHelper;

import org.json.JSONObject;

public abstract class JsonResponseHandler extends JsonResponseConverter {

    /**
     * Must be assigned before a response arrives for a token fetch to report back. It is handed to
     * the fetch as is.
     */
    public JwtHelper.JwtListener callback;

    public abstract void onFailure(Exception exc, int code, JSONObject response);

    public abstract void onSuccess(JSONObject response, int code);

    public JsonResponseHandler() {
    }

    @Override
    public void onSuccess(final Object response, int code) {
        // The cast requires the converter to deliver a JSONObject. Any other type throws
        // ClassCastException.
        final JSONObject responseJson = (JSONObject) response;
        String jsonStr = responseJson.toString();
        if (JwtHelper.isClaimExpired(jsonStr)) {
            new JwtHelper().startWithListener(callback);
        } else {
            onSuccess(responseJson, code);
        }
    }

    @Override
    public void onFailure(Exception exc, int code) {

        if (JwtHelper.isExpiredHttpError(exc)) {
            new JwtHelper().startWithListener(callback);
        } else {
            String exceptionStr;
            boolean closedOnAbort = false;
            if (exc != null) {
                exceptionStr = exc.getMessage();
            } else {
                // A null exception gives an empty message, so it never matches the filter below
                // and is always reported.
                exceptionStr = "";
            }
            // a closed connection on an aborted request is not reported as a failure
            if (code == -1 && exceptionStr != null && exceptionStr.contains("IllegalStateException") && exceptionStr.contains("closed")) {
                closedOnAbort = true;
            }
            if (!closedOnAbort) {
                // Subclasses always receive null as the response body on this failure path.
                onFailure(exc, code, null);
            }
        }
    }
}
