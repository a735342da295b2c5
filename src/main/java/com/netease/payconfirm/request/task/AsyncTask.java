package com.netease.payconfirm.request.task;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Minimal task runner: runs {@link #doInBackground()} on a pool thread and
 * delivers the result to {@link #onPostExecute(Object)} on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    public static final Executor THREAD_POOL_EXECUTOR;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is clamped to 2..4. For example, 8 CPUs gives min(7,4)=4, and 2 CPUs gives
     * max(2,1)=2. The maximum with 8 CPUs is 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
        }
    };
    /**
     * The queue holds 32 tasks. The pool adds threads beyond the core size only when the queue is
     * full, and rejects with RejectedExecutionException once both the queue and the maximum
     * threads are used.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue(32);
    /**
     * By default execute() goes through the serial executor, so tasks started this way run one at
     * a time across the process.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static MessageHandler sHandler;
    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Core threads also stop after 30 s idle, so the pool can shrink to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;
    /**
     * The status moves PENDING to RUNNING in execute(), then to FINISHED on the main thread after
     * delivery.
     */
    private volatile int status = Status.PENDING;
    private final Handler handler;


    /**
     * Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.
     */
    public static final class Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        public static final int PENDING = 1;

        /**
         * Indicates that the task is running.
         */
        public static final int RUNNING = 2;

        /**
         * Indicates that {@link AsyncTask#onPostExecute(Object)} has finished.
         */
        public static final int FINISHED = 3;
    }

    public AsyncTask() {
        handler = getMainHandler();
        // The result is posted in finally, so a message is sent even when doInBackground throws.
        // The cancelled flag set there makes the handler skip onPostExecute, but still mark the
        // task FINISHED.
        worker = new WorkerCallable() {
            @Override
            public final Object call() {
                Object result = null;
                // This marks that the worker ran, so done() does not post a second result.
                taskInvoked.set(true);
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // noinspection unchecked
                    result = doInBackground();
                    // This flushes Binder commands queued by this thread before the result is
                    // posted.
                    Binder.flushPendingCommands();
                } catch (Throwable t) {
                    cancelled.set(true);
                    throw t;
                } finally {
                    postResult((Result) result);
                }
                return result;
            }
        };

        future = new FutureTask(worker) {
            @Override
            protected final void done() {
                try {
                    // noinspection unchecked
                    final Object result = get();
                    if (!taskInvoked.get()) {
                        postResult((Result) result);
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown here, on the pool thread,
                    // wrapped with its cause.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    if (!taskInvoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    /**
     * One handler on the main looper is created lazily and shared by all tasks; the class lock
     * prevents creating two.
     */
    private static Handler getMainHandler() {
        synchronized (AsyncTask.class) {
            if (sHandler == null) {
                sHandler = new MessageHandler(Looper.getMainLooper());
            }
            return sHandler;
        }
    }

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @return A result, defined by the subclass of this task.
     */
    abstract protected Result doInBackground();

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     */
    protected void onPostExecute(Result result) {

    }

    /**
     * Message 1 is handled by MessageHandler, which reads the result from index 0 of the data
     * array.
     */
    private Result postResult(Result result) {
        handler.obtainMessage(1, new AsyncTaskResult(this, result))
                .sendToTarget();
        return result;
    }

    /**
     * <p>Executes the task with the specified parameters. The task returns
     * itself (this) so that the caller can keep a reference to it.</p>
     */
    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        final Executor exec = sDefaultExecutor;
        // A task can be executed once. A second call throws, whether the first is still running or
        // has finished.
        if (status != Status.PENDING) {
            switch (status) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        status = Status.RUNNING;
        worker.params = params;
        exec.execute(future);
        return this;
    }

    @SuppressWarnings("unchecked")
    private static final class MessageHandler extends Handler {
        public MessageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public final void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    AsyncTask task = result.task;
                    // onPostExecute is skipped when the task is flagged cancelled, but the status
                    // still becomes FINISHED.
                    if (!task.cancelled.get()) {
                        task.onPostExecute(result.data[0]);
                    }
                    task.status = Status.FINISHED;
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    static final class AsyncTaskResult {
        final AsyncTask task;
        final Object[] data;

        AsyncTaskResult(AsyncTask task, Object... data) {
            this.task = task;
            this.data = data;
        }
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order.  This serialization is global to a particular process.
     */
    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> tasks;
        Runnable active;

        private SerialExecutor() {
            tasks = new ArrayDeque<>();
        }

        /**
         * active is the wrapper currently handed to the pool. Each wrapper calls this when it
         * ends, so only one runs at a time.
         */
        protected synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }

        public synchronized void execute(final Runnable command) {
            // scheduleNext runs in finally, so a command that throws does not stall the queue.
            tasks.offer(new Runnable() {
                public final void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // The queue starts only when idle; otherwise the running wrapper picks up the new
            // entry when it ends.
            if (active == null) {
                scheduleNext();
            }
        }
    }
}
