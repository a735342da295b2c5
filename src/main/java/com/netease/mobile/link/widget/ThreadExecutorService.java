/*
 * Wraps an ExecutorService and keeps the bookkeeping for cancelling jobs whose owning activity has
 * gone. CancelChecker walks its job list, cancels unfinished jobs whose activity is null or gone
 * according to DeviceUtil.isActivityGone, and drops finished and cancelled jobs. While jobs
 * remain, it re-posts itself every 2000 ms on the looper of the thread it runs on. cancelChecker
 * starts out null.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ThreadExecutorService {
    public final ExecutorService executor;
    private CancelChecker cancelChecker;

    final class CancelChecker implements Runnable {
        private ArrayList<TrackedJob> jobs;
        private boolean scheduled;

        @Override
        public synchronized void run() {
            ArrayList<TrackedJob> tmpJobs = new ArrayList<TrackedJob>();
            // For each job: a null or finished future means the job is removed; an unfinished job
            // with a live activity is kept; an unfinished job whose activity is null or gone is
            // cancelled with an interrupt and then removed.
            for (TrackedJob job: jobs) {
                if (job.future != null && !job.future.isDone()) {
                    // keep the job while its activity is still alive
                    if (job.activity != null && !DeviceUtil.isActivityGone(job.activity)) {
                        continue;
                    }
                    Logger2.debug("ThreadExecutorService", "finished, cancel the job");
                    job.future.cancel(true);
                }
                tmpJobs.add(job);
            }

            // Removals are collected first and applied after the loop, because removing from an
            // ArrayList inside a for-each over it throws ConcurrentModificationException.
            for(TrackedJob job: tmpJobs) {
                jobs.remove(job);
            }
            if (jobs != null && jobs.size() > 0) {
                // Must run on a thread with a looper: Looper.myLooper() returns null on other
                // threads, and creating the Handler then throws.
                new Handler(Looper.myLooper()).postDelayed(this, 2000);
            }
            else {
                Logger2.debug("ThreadExecutorService", "stop check");
                // Clearing scheduled records that no further check is posted.
                scheduled = false;
            }
        }
    }

    final class TrackedJob {
        Future future;
        Activity activity;
    }

    ThreadExecutorService(ExecutorService executor) {
        this.executor = executor;
        this.cancelChecker = null;
    }
}
