/*
 * Runnable, posted by SdkInitTask, that calls CcUtils.reportCrashIfNeeded(false); it keeps no
 * reference to the task.
 */
package meltefen;

public class ResultRunnable implements Runnable {
    public ResultRunnable(SdkInitTask task) {
    }

    @Override // java.lang.Runnable
    public void run() {
        CcUtils.reportCrashIfNeeded(false);
    }
}
