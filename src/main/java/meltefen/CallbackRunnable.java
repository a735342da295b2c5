/*
 * Wraps a CallbackRegistry.Callback2 so that its onCancel can be posted as a Runnable; the
 * registry argument is not kept.
 */
package meltefen;

public class CallbackRunnable implements Runnable {
    public final CallbackRegistry.Callback2 callback;

    public CallbackRunnable(CallbackRegistry operation, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.onCancel();
    }
}
