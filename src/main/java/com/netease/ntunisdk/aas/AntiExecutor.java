/*
 * Runs RequestTasks one at a time on a single background thread, in submission order. submit
 * queues a task and starts it only when none is current; each task's result listener then picks
 * the next, so the chain advances only as results arrive. After a timing result without a
 * role-enter SN, queued events relevant to the finished one are skipped and reported as successes
 * with a null result; otherwise the next event is updated from that result. On error the caller's
 * callback decides whether to halt the chain or skip ahead. All queue state is guarded by this
 * singleton's monitor.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.request.RequestTask;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// 单独线程来执行多个 task
public class AntiExecutor {
    /**
     * Tasks waiting to run; currentTask is the one handed to the executor, or null when idle or
     * halted.
     */
    private final ArrayDeque<RequestTask> pendingTasks = new ArrayDeque<>();
    private RequestTask currentTask;
    private static AntiExecutor instance;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private AntiExecutor() {
    }

    /**
     * Lazily creates the process-wide instance under the class lock.
     */
    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (null == instance) {
                instance = new AntiExecutor();
            }
        }
        return instance;
    }

    /**
     * 执行第一个非空的task,并忽略已经处理完成的无效event
     */
    private void runNextValid(final TaskCallback2 callback) {
        // Must run with this object's lock held, as both callers do. Each step either discards an
        // event that relies on a role SN but has none, reporting onSuccess(event, null) to the
        // given callback, or starts the task and stops.
        while (true) {
            AasLog.detailFormatted("executeIgnoreInvalidEvent", currentTask);
            if (null == currentTask) break;
            GameEvent event = currentTask.event;
            if (event != null && event.isRelyOnRoleSN() && TextUtils.isEmpty(event.roleEnterSN)) {
                AasLog.detailFormatted("executeIgnoreInvalidEvent : discard invalid event", event);
                if (null != callback) callback.onSuccess(event, null);
                currentTask = pendingTasks.poll(); //执行下一个任务
            } else {
                executor.execute(currentTask);
                break;
            }
        }
    }

    public final synchronized void submit(final GameEvent event, final TaskCallback2 callback) {
        AasLog.detailFormatted("AntiExecutor # execute", event);
        pendingTasks.offer(new RequestTask(event, new RequestTask.ResultListener() {

            @Override
            public void onSuccess(BaseResult result) {
                synchronized (AntiExecutor.this) {
                AasLog.detailFormatted("last task execute success", event, result);
                if (callback != null) callback.onSuccess(event, result);

                currentTask = pendingTasks.poll();//执行下一个任务
                if (currentTask != null) {
                    AasLog.detailFormatted("execute poll", currentTask);
                    GameEvent nextEvent = currentTask.event;
                    AasLog.detailFormatted("execute and check 1", currentTask, nextEvent, result);
                    // Only when the finished task gave a timing result and the next event depends
                    // on a role SN does that result affect the next task.
                    if (nextEvent != null && nextEvent.isRelyOnRoleSN()
                            && result instanceof AASTimingResult) {
                        AASTimingResult r = (AASTimingResult) result;
                        if (TextUtils.isEmpty(r.roleEnterSN)) {
                            // 计时结果没有角色SN时，丢弃后续与该事件相关的任务
                            do {
                                nextEvent = currentTask.event;
                                // Discarding stops at the first event that is null or not relevant
                                // to the finished one; that task then runs normally below.
                                if (nextEvent == null || !nextEvent.isRelevant(event)) break;
                                if (null != callback) callback.onSuccess(nextEvent, null);
                                currentTask = pendingTasks.poll();//执行下一个任务
                                AasLog.detailFormatted("execute and check 2", currentTask, nextEvent, result);
                            } while (currentTask != null);
                        } else {
                            AasLog.detailFormatted("execute update", currentTask, nextEvent, result);
                            // Fills the next event from the finished event and its timing result
                            // before it runs.
                            nextEvent.update(event, r);
                        }
                    }
                    AasLog.detailFormatted("execute added to thread poll", currentTask, nextEvent, result);
                    if (currentTask != null) {
                        executor.execute(currentTask);
                    }
                }
                }
            }

            @Override
            public void onError(int requestCategory, String errorMessage, int errorCode) {
                synchronized (AntiExecutor.this) {

                boolean needStop = false;
                if (null != callback) {
                    needStop = callback.onError(event, requestCategory, errorMessage, errorCode);
                }
                // Returning true halts the chain: remaining tasks stay queued but nothing runs
                // until the next submit.
                if (needStop) {
                    AasLog.debug("stop the AntiExecutor queue");
                    currentTask = null;
                    return;
                }
                AasLog.debug("skip the error, execute next task : " + errorMessage);
                currentTask = pendingTasks.poll();//出错，执行下一个任务
                runNextValid(callback);
                }
            }
        }));
        // With a task in flight, the new one waits for a listener to poll it. After a halt
        // currentTask is null, so this restarts from the oldest task still queued, not necessarily
        // the one just added.
        if (currentTask == null) {
            currentTask = pendingTasks.poll();//执行下一个任务
            AasLog.detailFormatted("execute and check 3", currentTask);
            runNextValid(callback);
        }
    }

    /**
     * A task already running still calls its listener, which then polls whatever was queued since.
     */
    public final synchronized void clear() {
        currentTask = null;
        pendingTasks.clear();
    }

    public interface TaskCallback2 {
        void onSuccess(GameEvent event, BaseResult result);

        /**
         * Return true to halt the queue after this error, false to skip to the next task.
         */
        boolean onError(GameEvent event, int requestCategory, String errorMessage, int errorCode);
    }
}
