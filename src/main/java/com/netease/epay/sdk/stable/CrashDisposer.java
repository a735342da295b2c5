/*
 * Crash disposer that, when the collector reports modules of interest, first hands the module list
 * to each registered CrashObserver and then runs the parent's care-list handling. It also replaces
 * the upload with a blocking one: the report runs on the background dispatcher while the calling
 * thread waits on a latch.
 */
package com.netease.epay.sdk.stable;

import com.netease.epay.sdk.base.qconfig.CrashManagerWhiteConfig;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SoldierOver;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 命中关注模块时，把模块列表回调给上层的CrashObserver。
 */
public class CrashDisposer extends NighthawkDisposer
{
    /**
     * Leaves crashObservers null, so foundCareList only runs the parent path.
     */
    public CrashDisposer(String disposerType, CrashManagerWhiteConfig config) {
        super(disposerType, config);
    }

    public CrashDisposer(String disposerType, CrashManagerWhiteConfig config, List<CrashObserver> crashObservers)
    {
        super(disposerType, config);
        // The caller's list object is kept, not copied, so later additions to that same list are
        // seen here.
        this.crashObservers = crashObservers;
    }

    public List<CrashObserver> crashObservers;

    @Override
    public void foundCareList(List<String> moduleList)
    {
        if (crashObservers != null && moduleList != null)
        {
            for (CrashObserver observer : crashObservers)
            {
                observer.notifyCrashEvent(moduleList);
            }
        }
        super.foundCareList(moduleList);
    }


    // 强制同步上报
    @Override
    protected void uploadSentry(String disposerType, String info)
    {
        LogUtil.d(TAG, info);

        Watch.Builder builder = new SWBuilder();
        builder.action(TAG).errorDes(info);

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new SoldierOver(builder.build()).syncUpload();
                countDownLatch.countDown();
            }
        });

        try
        {
            // Blocks the calling thread until the background runnable counts the latch down after
            // syncUpload returns.
            countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            ExceptionUtil.printException(e, null);
            // Restores the interrupt flag that await cleared, then returns without waiting for the
            // upload.
            Thread.currentThread().interrupt();
        }
    }

}
