package meltefen;

import okhttp3.Response;

/**
 * A ResponseCallback whose reply is the body as text.
 */
public abstract class StringResponseConverter extends ResponseCallback {

    @Override
    public Object parseResponse(Response response, int code) throws Throwable {
        return response.body() == null ? "" : response.body().string();
    }
}
