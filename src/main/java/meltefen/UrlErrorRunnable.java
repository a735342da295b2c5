/*
 * Reports an invalid request url to a ResponseCallback: the IllegalArgumentException names
 * config.url and the code is -1. RequestCall.execute posts this to MainHandler instead of starting
 * the call.
 */
package meltefen;

public class UrlErrorRunnable implements Runnable {
    public final RequestCall requestCall;
    public final ResponseCallback callback;

    public UrlErrorRunnable(RequestCall requestCall, ResponseCallback callback) {
        this.requestCall = requestCall;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.onFailure(new IllegalArgumentException(String.format("unexpected url: %s", this.requestCall.config.url)), -1);
    }
}
