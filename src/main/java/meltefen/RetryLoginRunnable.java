package meltefen;

/**
 * The delayed retry of an automatic login.
 */
public class RetryLoginRunnable implements Runnable {
    public final LiveLoginTask loginTask;

    public RetryLoginRunnable(LiveLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        loginTask.retryCount++;
        loginTask.login();
    }
}
