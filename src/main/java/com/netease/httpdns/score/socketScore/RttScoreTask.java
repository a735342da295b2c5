/*
 * Races one batch of IPs in parallel: each IP gets a socket speed test submitted to the supplied
 * executor, and results are collected as they arrive. Each worker copies its model, sets the
 * measured time plus the model's delay (or -1 on failure), and reports through synchronized
 * methods that append to shared lists. Successes also go into a second list that is re-sorted on
 * each arrival. Once the result count equals the task count, the full list is sorted with failures
 * last and passed to onRttScoreFinish.
 */
package com.netease.httpdns.score.socketScore;

import com.netease.httpdns.score.speedtest.impl.Socket80SpeedTest;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 并行竟速，同一竟速任务中所有 ip 并行执行<br/>
 */
public class RttScoreTask {
    public interface RttScoreListener {

        void onRttScoreFail(IpDetectModel model);

        /**
         * @param rttModels 经过 rtt 排序后的 model 列表
         */
        void onRttScoreSuccess(IpDetectModel currentModel, List<IpDetectModel> rttModels);

        /**
         * 竟速结束<br/>
         *
         * @param rttModels 竟速结果（按 rtt 排序，失败的排在最后）
         */
        void onRttScoreFinish(List<IpDetectModel> rttModels);
    }


    /**
     * Time marker for a failed probe. The comparator always sorts it after any measured time.
     */
    private static final int ERROR = -1;

    private List<IpDetectModel> rttModelTaskList = new ArrayList<>(); // 竟速任务
    private List<IpDetectModel> rttModelResultList = new ArrayList<>(); // 所有竟速结果
    private List<IpDetectModel> rttModelValidResultList = new ArrayList<>(); // 竟速成功后的结果(剔除无效 ip)
    private final Socket80SpeedTest socket80SpeedTest;  // 测速
    private final RttScoreListener listener; // 竟速结束回调
    private final ExecutorService executorService;


    /**
     * 竟速方法，这里的线程池完成所有测试任务
     */
    public RttScoreTask(List<IpDetectModel> rttModelTasks, ExecutorService executorService, RttScoreListener listener) {
        // The input is copied, so later changes to the caller's list cannot alter the count that
        // decides when the race is finished.
        this.rttModelTaskList.addAll(rttModelTasks);
        this.listener = listener;
        socket80SpeedTest = new Socket80SpeedTest();
        this.executorService = executorService;
    }


    /**
     * Returns right after submitting. Every callback runs on executor threads.
     */
    public void execute() {
        for (final IpDetectModel ipDetectModel : rttModelTaskList) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String ip = ipDetectModel.getIp();
                        int time = socket80SpeedTest.speedTest(ip);
                        // Example: a 30 ms connect with a delay of 50 gives 80. On failure the sum
                        // is discarded and the time becomes ERROR.
                        int delayTime = time + ipDetectModel.getDelay();
                        // Works on a copy, so the input models keep their original state.
                        IpDetectModel model = new IpDetectModel(ipDetectModel);
                        if (time != -1) {
                            model.setTime(delayTime);
                        }
                        if (time != -1) {
                            onRttScoreSuccess(model);
                        } else {
                            // 测速失败，排在最后
                            model.setTime(ERROR);
                            onRttScoreFail(model);
                        }
                    } catch (Throwable e) {
                        if (S.LOG.showLog()) {
                            S.LOG.e("[" + "SerialRttScoreTask" + "]run error : " + e.getMessage());
                        }
                    }
                }
            });
        }
    }


    /**
     * Null models and failed probes sort last; the rest sort by ascending time. Example: times 80,
     * -1 and 40 become 40, 80, -1.
     */
    private void rttSort(List<IpDetectModel> models) {
        Collections.sort(models, new Comparator<IpDetectModel>() {
            @Override
            public int compare(IpDetectModel a, IpDetectModel b) {
                if (a == null) {
                    return 1;
                }
                if (b == null) {
                    return -1;
                }
                int timeA = a.getTime();
                int timeB = b.getTime();
                if (timeA == ERROR) {
                    return 1;
                }
                if (timeB == ERROR) {
                    return -1;
                }
                return timeA - timeB;
            }
        });
    }


    /**
     * 每个 ip 测速成功后调用
     */
    private synchronized void onRttScoreSuccess(IpDetectModel model) {
        // Synchronized together with onRttScoreFail, so appends, sorting and the finish check from
        // parallel workers never interleave. The listener receives the live list, which later
        // arrivals keep modifying.
        rttModelResultList.add(model);
        rttModelValidResultList.add(model);

        rttSort(rttModelValidResultList);
        if (listener != null) {
            listener.onRttScoreSuccess(model, rttModelValidResultList);
        }

        checkoutIfScoreFinish();
    }


    /**
     * 每个 ip 测速失败后调用
     */
    private synchronized void onRttScoreFail(IpDetectModel model) {
        rttModelResultList.add(model);

        if (listener != null) {
            listener.onRttScoreFail(model);
        }

        checkoutIfScoreFinish();
    }


    /**
     * 所有 ip 测速结束后调用
     */
    private void onRttScoreFinish() {

        // Always reached from inside a synchronized callback, so the result list cannot change
        // while it is sorted and delivered.
        rttSort(rttModelResultList);
        if (listener != null) {
            listener.onRttScoreFinish(rttModelResultList);
        }
    }


    private boolean checkoutIfScoreFinish() {
        // The counts become equal only when the last result arrives, so onRttScoreFinish fires
        // once per batch.
        if (rttModelResultList.size() != rttModelTaskList.size()) {
            return false;
        }
        onRttScoreFinish();
        return true;
    }
}
