package meltefen;

public class CallbackRunnable implements Runnable {
    public final LiveInterceptor.InterceptorCallback callback;

    public CallbackRunnable(InterceptorOperation operation, LiveInterceptor.InterceptorCallback callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.onCancel();
    }
}
