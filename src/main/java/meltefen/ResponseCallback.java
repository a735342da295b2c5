package meltefen;

import okhttp3.Response;

/**
 * Receives the reply of a RequestCall: the body is parsed first, then the parsed value or the
 * failure is handed on with the HTTP status code (-1 for a failure before any reply, -2 for a
 * cancelled call).
 */
public abstract class ResponseCallback {

    public abstract Object parseResponse(Response response, int code) throws Throwable;

    public abstract void onSuccess(Object response, int code);

    public abstract void onFailure(Exception e, int code);
}
