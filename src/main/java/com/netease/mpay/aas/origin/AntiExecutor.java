/*
 * Sends game-event requests one after another: execute wraps each event in an AasRequestTask and
 * queues it, and the next task is submitted from the listener of the one before it. currentTask
 * marks the task in flight, and a null currentTask lets the next execute call start the queue
 * again. Before a follow-up event that depends on a role serial number runs, it is either updated
 * from the timing response or skipped and reported as a success with a null response.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.request.AasRequestTask;
import com.netease.mpay.aas.origin.request.AasStatusResponse;
import com.netease.mpay.aas.origin.request.TimingResponse;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AntiExecutor {

    /**
     * onSuccess also receives events that were skipped without a request, with a null response.
     */
    public interface ExecutionCallback {

        void onSuccess(GameEvent finished, AasStatusResponse response);

        /**
         * @return true: stop the process && 都不回调, false: continue the next job & loop
         */
        boolean onError(GameEvent clientEvent, int responseCode, String message, int serverKeyCode);

    }

    private static AntiExecutor instance;

    /**
     * A single worker thread, so submitted tasks run one at a time in submit order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if(instance == null){
                instance = new AntiExecutor();
            }
        }
        return instance;
    }

    private AntiExecutor(){
        
    }

    /**
     * Tasks waiting behind currentTask; read and changed only while holding this object's monitor.
     */
    final ArrayDeque<AasRequestTask> pendingTasks = new ArrayDeque<AasRequestTask>();

    AasRequestTask currentTask;
    
    
    /**
     * Caller holds the monitor. An event that relies on the role serial number but has none is
     * never sent: it is reported as done and the next pending task is tried, recursing once per
     * skipped task until one is submitted or the queue is empty.
     */
    private void executeNext(final ExecutionCallback callback) {
        if (currentTask == null) {
            return;
        }
        GameEvent event = currentTask.getEvent();
        if(event!=null &&
                event.isRelyOnRoleSN() &&
                TextUtils.isEmpty(event.roleEnterSN)) {
            // 跳过有依赖并且roleSN 为空
            Logger2.log("executeIgnoreInvalidEvent : discard invalid event", event);
            if (callback != null) {
                callback.onSuccess(event, null);
            }
            currentTask = pendingTasks.poll();
            executeNext(callback);
            return;
        }
        executor.execute(currentTask);
    }

    public synchronized void execute(final GameEvent event, final ExecutionCallback callback) {
    	Logger2.log("execute", event);
        pendingTasks.offer(new AasRequestTask(event, new AasRequestTask.Listener() {
            @Override
            public void onResult(AasStatusResponse response) {
                // Both listener methods lock the executor before touching the queue, since they
                // may run on another thread than execute.
                synchronized (AntiExecutor.this) {
                Logger2.log("last task execute success", event, response);
                // success case
                if (callback != null) {
                    callback.onSuccess(event, response);
                }
                currentTask = pendingTasks.poll();
                if (currentTask != null) {
                    Logger2.log("execute poll", currentTask);
                    
                    GameEvent nextEventInQueue = currentTask.getEvent();
                    Logger2.log("execute and check 1", currentTask, nextEventInQueue, response);
                    // Only a TimingResponse carries the role serial number that the next event
                    // needs.
                    if(nextEventInQueue!=null && nextEventInQueue.isRelyOnRoleSN()
                    		&& response instanceof TimingResponse) {
                    	TimingResponse timingResponse = (TimingResponse) response;
                        // roleSn 为空时，直接丢弃相关的后续事件
                        if (TextUtils.isEmpty(timingResponse.roleEnterSN)){
                            // No serial number came back, so every queued event relevant to the
                            // finished one is reported as done with a null response and dropped,
                            // stopping at the first unrelated event or an empty queue.
                            while (currentTask != null && (nextEventInQueue = currentTask.getEvent()) != null &&
                                    nextEventInQueue.isRelevant(event)) {
                                if(callback!=null) {
                                    callback.onSuccess(nextEventInQueue, null);
                                }
                                currentTask = pendingTasks.poll();
                                Logger2.log("execute and check 2", currentTask, nextEventInQueue, response);
                            }
                        } else {
                            // 更新roleSN
                            Logger2.log("execute update", currentTask, nextEventInQueue, response);
                            // Otherwise the next event takes its serial number from the response
                            // before it is sent.
                            nextEventInQueue.update(event, timingResponse);
                        }
                    }
                    Logger2.log("execute added to thread poll", currentTask, nextEventInQueue, response);
                    // currentTask may have become null if the skip loop emptied the queue.
                    if (currentTask != null) {
                        executor.execute(currentTask);
                    }
                }
                }
            }

            @Override
            public void onError(int errorCode, String message, int serverRetCode) {
                synchronized (AntiExecutor.this) {
                // error case
                boolean rtn = callback != null && callback.onError(event, errorCode, message, serverRetCode);
                // A null callback counts as continue, so without one an error never stops the
                // queue.
                if (rtn) {
                    // 调用方停止执行
                    Logger2.log("stop the AntiExecutor queue");
                    // Remaining pending tasks stay queued; the next execute call resumes with the
                    // oldest of them.
                    currentTask = null;
                } else if (pendingTasks != null) {
                    // 跳过当前错误，继续发送下一次请求
                    Logger2.log("skip the error, execute next task : " + message);
                    currentTask = pendingTasks.poll();
                    executeNext(callback);
                }
                }
            }
        }));

        // Starts the queue only when nothing is in flight; otherwise the new task waits for the
        // running one's listener.
        if (currentTask == null) {
            currentTask = pendingTasks.poll();
            Logger2.log("execute and check 3", currentTask);
            // 队列中第一个任务时执行
            executeNext(callback);
        }
    }

    /**
     * Drops waiting tasks; a task already running still reports to its callback, then finds the
     * queue empty.
     */
    public synchronized void clear() {
        currentTask = null;
        pendingTasks.clear();
    }
}
