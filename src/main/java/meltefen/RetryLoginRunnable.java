package meltefen;

/**
 * The delayed retry of an automatic login.
 */
public class RetryLoginRunnable implements Runnable {
    public final LoginTask2 loginTask;

    public RetryLoginRunnable(LoginTask2 loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        loginTask.retryCount++;
        loginTask.login();
    }
}
