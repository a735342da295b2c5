/*
 * Callable that makes crashCallback.this$0 handle the stored url when it is called, and returns an
 * empty string as its result.
 */
package meltefen;

import java.util.concurrent.Callable;

public class CancelRequestTask implements Callable<Object> {
    public final ErrorCodeCallback errorCallback;
    public final String url;

    public CancelRequestTask(ErrorCodeCallback errorCallback, String url) {
        this.errorCallback = errorCallback;
        this.url = url;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        this.errorCallback.crashCallback.this$0.handleUrl(this.url);
        return "";
    }
}
