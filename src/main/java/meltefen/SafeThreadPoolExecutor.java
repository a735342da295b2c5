/*
 * ThreadPoolExecutor whose execute catches any Exception thrown while submitting a task, for
 * example a RejectedExecutionException, and logs it instead of passing it on.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SafeThreadPoolExecutor extends ThreadPoolExecutor {

    public SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void execute(Runnable command) {
        // The caller sees no exception, only a log line with the exception's toString.
        try {
            super.execute(command);
        } catch (Exception e) {
            Log.e("CcThreadPoolExecutor", StringUtils2.newBuilder("execute err : ").append(e.toString()).toString(), true);
        }
    }
}
