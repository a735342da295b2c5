/*
 * Login request holder whose three entry points each pick a Runnable (a ready, success or error
 * task) and pass it to execute.
 */
package meltefen;

public class LoginTask3 extends RequestHolder {
    public LoginTask3() {
    }

    public void startTask() {
        AppConfigSignCallback callback = new AppConfigSignCallback(this);
        execute(callback, new ReadyTask(this, callback));
    }

    public void executeWithNext(JsonResponseHandler handler) {
        execute(handler, new SuccessTask(this, handler));
    }

    /**
     * Wires the listener to this holder's tokenCallback and sets maxRetry to 4. It posts the task
     * to the main thread and then keeps it in the task field.
     */
    public final void execute(JsonResponseHandler listener, Runnable task) {
        this.listener = listener;
        this.maxRetry = 4;
        listener.callback = this.tokenCallback;
        MainHandler.post(task);
        this.task = task;
    }

    public void executeWithDefault(JsonResponseHandler handler) {
        execute(handler, new ErrorTask(this, handler));
    }
}
