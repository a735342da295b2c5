package meltefen;

/**
 * Ends a live start at the real-name step, with the message set on it (none when empty).
 */
public class LiveOpenTask extends PlaceholderTask {
    public final CallbackRegistry.Callback2 callback;

    public LiveOpenTask(RealNameInterceptor interceptor, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onResult(message, true, true);
    }
}
