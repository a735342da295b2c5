/*
 * Response callback that discards everything: parsing yields null, and both success and failure do
 * nothing.
 */
package meltefen;

import okhttp3.Response;

public final class EmptyResponseCallback extends ResponseCallback {
    @Override
    public Object parseResponse(Response response, int id) throws Throwable {
        return null;
    }

    @Override
    public void onFailure(Exception e, int id) {
    }

    @Override
    public void onSuccess(Object response, int id) {
    }
}
