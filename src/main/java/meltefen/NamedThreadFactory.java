/*
 * Thread factory that names threads poolName-N-thread-M, where N counts factories across the
 * process and M counts threads within one factory. For example, the second factory built with
 * poolName io names its third thread io-2-thread-3.
 */
package meltefen;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public static final AtomicInteger poolId = new AtomicInteger(1);
    public final AtomicInteger threadSeq = new AtomicInteger(1);
    public final ThreadGroup group;
    public final String namePrefix;

    public NamedThreadFactory(String poolName) {
        SecurityManager sm = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the group of
        // the thread that builds the factory.
        this.group = sm != null ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = poolName + '-' + poolId.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        String name = this.namePrefix + this.threadSeq.getAndIncrement();
        Thread thread = new Thread(this.group, r, name, 0);
        // Threads are forced to non-daemon and to priority 5, Thread.NORM_PRIORITY, whatever the
        // creating thread uses.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if (thread.getPriority() != 5) {
            thread.setPriority(5);
        }

        return thread;
    }
}
