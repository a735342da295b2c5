/*
 * Calls onCancel on the callback held by the given FastMicResponseHandler, which posts this
 * runnable when the request succeeds.
 */
package meltefen;

public class MicQueueRetryRunnable implements Runnable {
    public final FastMicResponseHandler handler;

    public MicQueueRetryRunnable(FastMicResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.callback.onCancel();
    }
}
