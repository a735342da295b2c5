/*
 * Runnable that requests the share URL built from UrlPaths.allVersionPath and passes a
 * RetryResponseCallback that is given this task.
 */
package meltefen;

public class RetryRequestTask implements Runnable {
    public final OnlineDataManager manager;

    public RetryRequestTask(OnlineDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        HttpRequestFactory.request(CcUtils.buildShareUrl(UrlPaths.allVersionPath), new RetryResponseCallback(this));
    }
}
