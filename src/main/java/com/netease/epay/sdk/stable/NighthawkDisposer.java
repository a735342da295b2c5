/*
 * Disposer that keeps the latest crash text from dispose and sends it through uploadSentry. For
 * the java or native crash types only, it maps the collector's module list through the config and
 * reports the first matching module to NightHawkMonitor. dispose must run before foundCareList,
 * since the report is built from the stored info, and both report paths block the calling thread
 * until they finish.
 */
package com.netease.epay.sdk.stable;

import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.nighthawk.NightHawkParams;
import com.netease.epay.sdk.base.qconfig.CrashManagerWhiteConfig;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NighthawkDisposer extends DefaultEpayDisposer {
    public static final String DISPOSER_TYPE_JAVA_CRASH = "java_crash";
    public static final String DISPOSER_TYPE_NATIVE_CRASH = "native_crash";
    public static final String DISPOSER_TYPE_ANR = "anr";

    private String disposerType;

    private CrashManagerWhiteConfig config;

    protected String info;

    public NighthawkDisposer(String disposerType, CrashManagerWhiteConfig config)
    {
        this.disposerType = disposerType;
        this.config = config;
    }


    private void reportNighthawk(String module, List<String> extra)
    {
        // Needs info set by an earlier dispose, as new StringBuilder(null) throws
        // NullPointerException. Example: info "boom" and extra [a, b] give "boom\na,b," with a
        // trailing comma.
        StringBuilder revealStr = new StringBuilder(info);
        revealStr.append("\n");
        for (String e: extra)
        {
            revealStr.append(e);
            revealStr.append(",");
        }

        NightHawkParams p = BizParamGenerator.genFailParams(module, "3", "FC0010", revealStr.toString());
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Either callback releases the latch, so the await below returns after success or failure
        // alike.
        NightHawkMonitor.getInst().report(p, new NightHawkMonitor.NightHawkCallback() {
            @Override
            public void onFail() {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess() {
                countDownLatch.countDown();
            }
        });

        try
        {
            countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            ExceptionUtil.printException(e, null);
            Thread.currentThread().interrupt();
        } catch (Exception e)
        {
            ExceptionUtil.printException(e, null);
        }
    }


    @Override
    public void dispose(String info, Object data) {
        this.info = info;
        uploadSentry(disposerType, info);
    }


    @Override
    public void foundCareList(List<String> moduleList)
    {
        // ANR disposers end here: only the two crash types report.
        if (NighthawkDisposer.DISPOSER_TYPE_JAVA_CRASH.equals(disposerType) || NighthawkDisposer.DISPOSER_TYPE_NATIVE_CRASH.equals(disposerType))
        {
            if (moduleList != null && config != null)
            {
                for (String m : moduleList)
                {
                    String module = config.careAoutSource(m);
                    if (module != null)
                    {
                        // Only the first module that careAoutSource maps to non-null is reported,
                        // with the whole list as extra; the return stops any further matches.
                        reportNighthawk(module, moduleList);
                        return;
                    }
                }
            }
        }
    }
}
