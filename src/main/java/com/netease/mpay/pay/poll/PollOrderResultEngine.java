/*
 * Polls the server for an order's status at a fixed delay until the order is locked, reported OK
 * without a lock, or the engine is stopped, and passes the outcome to a PollResultHandler. A
 * lifecycle observer on the activity gates the loop. On resume it runs one immediate query and,
 * after 1 s, marks the activity as confirmed resumed; on pause it clears that mark; on destroy it
 * stops the engine. The static canStartPolling flag, shared by all instances, also gates queries,
 * and setInDepositStatus can freeze it. pollOrderResult starts the loop through pollHandler and
 * stopPollOrderResult ends it, after which a query still in flight drops its result.
 */
package com.netease.mpay.pay.poll;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.AbstractPayActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.ResultCallback2;

import java.util.Timer;
import java.util.TimerTask;

public class PollOrderResultEngine {

    private final FragmentActivity activity;
    private final CallbackPaymentSource params;
    private final PollResultHandler resultHandler;
    private final PollResultCallback callback;

    /**
     * Written from the Timer thread and from lifecycle callbacks, hence volatile. Poll steps send
     * a request only while it is true.
     */
    private volatile boolean resumedConfirmed = false;
    /**
     * True from pollOrderResult until a stop is seen; while true, further pollOrderResult calls
     * are ignored.
     */
    private volatile boolean polling = false;
    /**
     * Starts true, so nothing is queried, not even on resume, until pollOrderResult is called.
     */
    private volatile boolean stopped = true;
    // Created on the main thread, since the lifecycle observer is added in the constructor.
    private final Handler pollHandler = new Handler();

    /**
     * Adding the observer replays lifecycle events up to the current state. An engine built on a
     * resumed activity therefore gets ON_RESUME at once and starts the 1 s check, but its
     * immediate query returns because stopped is still true.
     */
    public PollOrderResultEngine(FragmentActivity activity,
                                 CallbackPaymentSource params,
                                 PollResultHandler resultHandler,
                                 PollResultCallback callback) {
        this.activity = activity;
        this.params = params;
        this.resultHandler = resultHandler;
        this.callback = callback;

        this.activity.getLifecycle().addObserver(new LifecycleEventObserver() {

            // 页面恢复后延时1s，确认仍处于resumed状态才允许轮询
            private Timer resumeTimer;

            // A pause revokes the confirmation and cancels a pending check, so a resume that ends
            // within 1 s never enables polling.
            private void handlePause() {
                Logger2.log("PollOrderResultEngine onPause");
                resumedConfirmed = false;

                cancelResumeCheck();
            }

            // Cancelling first keeps at most one check pending. The one-shot query goes out
            // without waiting for confirmation, but it still needs the engine started and
            // canStartPolling true.
            private void handleResume() {
                Logger2.log("PollOrderResultEngine onResume");

                cancelResumeCheck();
                scheduleResumeCheck();

                queryOrderResult();
            }

            private void handleDestroy() {
                Logger2.log("PollOrderResultEngine onDestroy");
                stopPollOrderResult();
            }

            // java.util.Timer runs the task on its own background thread after 1000 ms, and each
            // call creates a new Timer.
            private void scheduleResumeCheck() {
                resumeTimer = new Timer();
                resumeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Confirms only if the activity is still at least RESUMED when the task
                        // runs; otherwise resumedConfirmed keeps its value.
                        if(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                            Logger2.log("PollOrderResultEngine onResume 1s later check passed");
                            resumedConfirmed = true;
                        }
                    }
                }, 1000);
            }

            private void cancelResumeCheck(){
                if (resumeTimer != null) {
                    resumeTimer.cancel();
                    resumeTimer = null;
                }
            }

            @Override
            public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                // ON_CREATE, ON_START, ON_STOP and any other events are ignored.
                if(event== Lifecycle.Event.ON_RESUME){
                    handleResume();
                }else if(event== Lifecycle.Event.ON_PAUSE){
                    handlePause();
                }else if(event== Lifecycle.Event.ON_DESTROY){
                    handleDestroy();
                }
            }
        });
    }

    // 是否允许发起订单查询
    private static volatile boolean canStartPolling;

    // 为true时忽略setCanStartPolling的调用
    private static volatile boolean inDepositStatus;

    /**
     * Static, so it affects every engine. While inDepositStatus is true the call is dropped
     * without logging, including the calls made by pollOrderResult and stopPollOrderResult.
     */
    public static void setCanStartPolling(boolean canStartPolling) {
        if(inDepositStatus){
            return;
        }
        Logger2.log("PollOrderResultEngine setCanStartPolling " + canStartPolling);
        PollOrderResultEngine.canStartPolling = canStartPolling;
    }

    /**
     * Sends one query on each resume. Only a locked order is acted on, reported as SUCCESS with
     * the response bound; any other status and all errors are ignored, and nothing is rescheduled
     * from here. It does not check resumedConfirmed.
     */
    private void queryOrderResult(){
        Logger2.log("PollOrderResultEngine queryOrderResult");
        if (shouldStop()) {
            return;
        }

        if(!canStartPolling){
            Logger2.log("PollOrderResultEngine queryOrderResult, on CANNOT, ignore");
            return;
        }

        OrderQueryTask orderQueryTask = new OrderQueryTask(activity, params.getAppKey(), params.getAppSecret(),
                params.orderId, false,
                new ResultCallback2<StatusResponse>() {
                    @Override
                    public void onSuccess(StatusResponse response) {
                        if (shouldStop()) {
                            return;
                        }

                        if(response.isLocked()){
                            resultHandler.bindResult(response).onFinish(0,
                                    PaymentResult.SUCCESS, null);
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        // do nothing
                    }
                });
        if (params.showLoading) {
            orderQueryTask.showProgress();
        }
        orderQueryTask.execute();
    }

    /**
     * Runs one poll step. While canStartPolling is false or the activity is not confirmed resumed,
     * it only waits another delay and tries again, so the loop keeps ticking without sending a
     * request. For example, with delay 2000 and the activity paused, a step recurs every 2 s with
     * no request until a resume is confirmed 1 s after ON_RESUME.
     */
    private void pollOrderResultInternal(final long delay) {
        if (shouldStop()) {
            return;
        }

        if(!canStartPolling){
            Logger2.log("PollOrderResultEngine pollOrderResultInternal, on CANNOT, only schedule");
            scheduleNextPoll(delay);
            return;
        }

        if(!resumedConfirmed){
            Logger2.log("PollOrderResultEngine pollOrderResultInternal, on PAUSE, only schedule");
            scheduleNextPoll(delay);
            return;
        }

        OrderQueryTask orderQueryTask = new OrderQueryTask(this.activity, params.getAppKey(), params.getAppSecret(),
                params.orderId, false,
                new ResultCallback2<StatusResponse>() {
                    @Override
                    public void onSuccess(StatusResponse response) {
                        if (shouldStop()) {
                            return;
                        }
                        // A locked order is success with the response bound to the handler. OK
                        // without a lock is a channel error carrying the server message, and the
                        // handler's result is not rebound. Any other status is still pending and
                        // waits one more delay. The next request is scheduled only after this
                        // response, so the spacing is delay plus the request time.
                        if (response.isLocked()) {
                            resultHandler.bindResult(response).onFinish(0,
                                    PaymentResult.SUCCESS, null);
                        } else if (response.isOk()) {
                            resultHandler.onFinish(
                                    1,
                                    PaymentResult.PAY_CHANNEL_ERROR,
                                    response.message);
                        } else {
                            scheduleNextPoll(delay);
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        if (shouldStop()) {
                            return;
                        }

                        // Passes false for the fatal-dialog flag. retry and cancel both continue
                        // polling after the same delay, while fail and logout end the loop through
                        // the handler with codes 1 and 3; polling stays true afterwards.
                        callback.handleFailure(errorCode, message,false,new AbstractPayActivity.RetryCallback(){

                            @Override
                            public void retry() {
                                scheduleNextPoll(delay);
                            }

                            @Override
                            public void cancel() {
                                scheduleNextPoll(delay);
                            }

                            @Override
                            public void fail() {
                                resultHandler.onFinish(1,
                                        PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                resultHandler.onFinish(3,
                                        PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }
                });

        if (params.showLoading) {
            orderQueryTask.showProgress();
        }

        orderQueryTask.execute();
    }
    /**
     * Supplied by the caller to present a failed poll query; the engine acts on whichever
     * RetryCallback method the implementation invokes.
     */
    public interface PollResultCallback {
        void handleFailure(ResultCallback2.ErrorCode errorCode, String message, boolean showFatalDialog, AbstractPayActivity.RetryCallback callback);
    }

    /**
     * Static. While it is true, canStartPolling keeps whatever value it had, so neither starting
     * nor stopping any engine changes it.
     */
    public static void setInDepositStatus(boolean inDepositStatus) {
        Logger2.log("PollOrderResultEngine setInDepositStatus " + inDepositStatus);
        PollOrderResultEngine.inDepositStatus = inDepositStatus;
    }

    /**
     * Posts to pollHandler, whose pending posts stopPollOrderResult removes; a stopped engine
     * posts nothing.
     */
    private void scheduleNextPoll(final long delay) {
        if (shouldStop()) {
            Logger2.log("PollOrderResultEngine continueQuery, force stop");
            return;
        }

        // pollHandler is bound to the main looper, so polls always run on the main thread.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderResultInternal(delay);
            }
        }, delay);
    }

    /**
     * Also clears polling, so after a stop every later step returns and pollOrderResult can start
     * the loop again.
     */
    private boolean shouldStop() {
        if (stopped) {
            Logger2.log("PollOrderResultEngine checkShouldStop true, force stop");
            polling = false;
            return true;
        }
        return false;
    }

    /**
     * Can be called repeatedly. Removing callbacks with a null token drops every pending poll
     * step; a request already sent still returns, but its callbacks hit shouldStop and do nothing.
     */
    public void stopPollOrderResult() {
        Logger2.log("PollOrderResultEngine stopPollOrderResult: " + polling);
        stopped = true;
        polling = false;
        pollHandler.removeCallbacksAndMessages(null);
        setCanStartPolling(false);
    }

    /**
     * A call is ignored while polling is true, which includes the time after the handler got a
     * final result, since finishing does not clear polling, until stopPollOrderResult runs. The
     * first request goes out after delay, not at once.
     */
    public void pollOrderResult(long delay){
        Logger2.log("PollOrderResultEngine pollOrderResult: " + polling);
        if (polling) {
            return;
        }
        stopped = false;
        polling = true;
        // Starting allows the queries again that the last stop blocked.
        setCanStartPolling(true);

        scheduleNextPoll(delay);
    }

    /**
     * Receives the final outcome. bindResult stores the response in result before onFinish only on
     * the locked paths, so onFinish for a failure may see null or an earlier response.
     */
    public static abstract class PollResultHandler{
        protected StatusResponse result;
        protected abstract void onFinish(int code, PaymentResult paymentResult, String message);

        /**
         * Private, but reachable from the enclosing engine; it returns this so the call can be
         * chained into onFinish.
         */
        private PollResultHandler bindResult(StatusResponse result) {
            this.result = result;
            return this;
        }
    }
}
