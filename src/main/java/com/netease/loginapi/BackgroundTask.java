package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.netease.loginapi.library.URSBaseParam;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    public static final String LOG_TAG = "AsyncTask";
    public static final int MESSAGE_POST_RESULT = 0x1;
    public static final int MESSAGE_POST_PROGRESS = 0x2;
    public static final int MESSAGE_PRE_EXECUTE = 0x4;

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    public static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            @SuppressWarnings({ "RawUseOfParameterizedType" })
            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_PRE_EXECUTE:
                    result.task.onPreExecute();
                    break;
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
            return true;
        }
    });

    public static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    public final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public volatile Status mStatus = Status.PENDING;

    public final TaskWorker<Params, Result> mWorker;

    public final TaskFuture<Result> mFuture;

    public static void init() {
        sHandler.getLooper();
    }

    /**
     * Sets the default executor
     *
     * @param exec
     *            Executor
     */
    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public BackgroundTask() {
        mWorker = new TaskWorker<Params, Result>(this);

        mFuture = new TaskFuture<Result>(this, mWorker);
    }

    public final Status getStatus() {
        return mStatus;
    }

    /**
     * Called before the task starts executing
     */
    public void onPreExecute() {
    }

    /**
     * Work of the task, executed in background
     *
     * @param params
     *            Parameter data types
     * @return Return data types
     */
    public abstract Result doInBackground(Params... params);

    /**
     * Called on the UI thread with the values passed to {@link #publishProgress(Object[])}
     *
     * @param values
     */
    public void onProgressUpdate(Progress... values) {
    }

    /**
     * Called on the UI thread when the task has finished without being cancelled
     *
     * @param result
     */
    public abstract void onPostExecute(Result result);

    /**
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked and {@link #doInBackground(Object[])} has
     * finished.
     *
     *
     * @param result
     *            The result, if any, computed in {@link #doInBackground(Object[])}, can be null
     *
     */
    @SuppressWarnings({ "UnusedDeclaration" })
    public void onCancelled(Result result) {
        onCancelled();
    }

    /**
     * Invoked by the default implementation of {@link #onCancelled(Object)}.
     * <p>
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked and {@link #doInBackground(Object[])} has
     * finished.
     * 
     * @see #onCancelled(Object)
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    public abstract void onCancelled();

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed normally.
     * 
     * @return <tt>true</tt> if task was cancelled before it completed
     * 
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    /**
     * Attempts to cancel execution of this task. This attempt will fail if the task has already completed, already been
     * cancelled, or could not be cancelled for some other reason. If the task has already started, then the
     * <tt>mayInterruptIfRunning</tt> parameter determines whether the thread executing this task should be interrupted
     * in an attempt to stop the task.
     * <p>
     * A cancelled task gets {@link #onCancelled(Object)} invoked on the UI thread instead of
     * {@link #onPostExecute(Object)}.
     * 
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be interrupted; otherwise, in-progress tasks are
     *            allowed to complete.
     * 
     * @return <tt>false</tt> if the task could not be cancelled, typically because it has already completed normally;
     *         <tt>true</tt> otherwise
     * 
     * @see #isCancelled()
     * @see #onCancelled(Object)
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        return mFuture.get(timeout, unit);
    }

    /**
     * Executes the task on the default executor
     *
     * @param params
     * @return Returns this task
     */
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Executes the task on the given executor
     *
     * @param exec
     *            Executor
     * @param params
     *            Generic param array
     * @return Returns this task
     */
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;

        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            onPreExecute();
        } else {
            sHandler.obtainMessage(MESSAGE_PRE_EXECUTE, new TaskMessage<Integer>(this, 0)).sendToTarget();
        }

        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }



    /**
     * This method can be invoked from {@link #doInBackground(Object[])} to publish updates on the UI thread while the
     * background computation is still running. Each call to this method will trigger the execution of
     * {@link #onProgressUpdate(Object[])} on the UI thread.
     * 
     * @param values
     *            The progress values to update the UI with.
     * 
     * @see #onProgressUpdate(Object[])
     * @see #doInBackground(Object[])
     */
    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskMessage<Progress>(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    public enum Status {
        PENDING, RUNNING, FINISHED,
    }

    public static class SerialExecutor implements Executor {
        public final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        public Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            String product = null;
            String operation= null;
            try {
                TaskFuture task=(TaskFuture)r;
                Object[] params=task.task.mWorker.params;
                operation=(String)params[0];
                Object arg=params[1];
                if(arg instanceof URSBaseParam){
                    URSBaseParam urs=(URSBaseParam) arg;
                    product=urs.getProduct();
                }
            }catch (Exception e){
            }
            tasks.offer(new ReportTask(product,operation) {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        public final synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                ExecutorHolder.executor.execute(active);
            }
        }
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    @SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
    private Result postResult(Result result) {
        sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskMessage<Result>(this, result))
                .sendToTarget();
        return result;
    }

    public static class TaskWorker<Params, Result> implements Callable<Result> {
        public Params[] params;
        public final BackgroundTask<Params, ?, Result> owner;

        public TaskWorker(BackgroundTask<Params, ?, Result> owner) {
            this.owner = owner;
        }

        @Override
        public Result call() throws Exception {
            owner.mTaskInvoked.set(true);

            Result result;
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            result = owner.doInBackground(params);

            return owner.postResult(result);
        }
    }

    public static class TaskFuture<Result> extends FutureTask<Result> {
        public final BackgroundTask task;
        @SuppressWarnings("UnusedDeclaration")
        public final TaskWorker worker;

        @SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
        public TaskFuture(BackgroundTask task, TaskWorker<?, Result> worker) {
            super(worker);
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void done() {
            try {
                final Result result = get();

                task.postResultIfNotInvoked(result);

            } catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                task.postResultIfNotInvoked(null);
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing " + "doInBackground()", t);
            }
        }
    }

    public static class TaskMessage<Data> {
        public TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }

        public final BackgroundTask task;
        public final Data[] data;
    }
}
