package com.netease.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.netease.android.extension.error.SDKStartFailException;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.timingschedule.AbstractTimingSchedule;
import com.netease.android.extension.timingschedule.never.NeverTimingSchedule;
import com.netease.android.extension.timingschedule.timer.TimerTimingSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimingScheduleTest {
    @Test
    public void timerScheduleRunsAgainAfterEachRunUntilCancelled() throws Exception {
        final TimerTimingSchedule schedule = new TimerTimingSchedule(5, 5);
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch three = new CountDownLatch(3);
        schedule.setScheduleWorker(new AbstractTimingSchedule.ScheduleWorker() {
            @Override
            public void onTriggerInThread() {
                runs.incrementAndGet();
                three.countDown();
                schedule.onTriggerEnd();
            }
        });
        schedule.onStart();
        assertTrue(three.await(5, TimeUnit.SECONDS));
        schedule.onCancel();
        int after = runs.get();
        Thread.sleep(50);
        assertEquals(after, runs.get());
    }

    @Test
    public void neverScheduleRunsATriggerAfterARestart() throws Exception {
        NeverTimingSchedule schedule = new NeverTimingSchedule();
        final CountDownLatch ran = new CountDownLatch(1);
        schedule.setScheduleWorker(new AbstractTimingSchedule.ScheduleWorker() {
            @Override
            public void onTriggerInThread() {
                ran.countDown();
            }
        });
        schedule.onStart();
        schedule.onCancel();
        schedule.onStart();
        schedule.trigger(0);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void sdkWhoseModuleRegistrationThrowsIsNotLeftRunning() {
        AbstractSDKInstance<Object> sdk = new AbstractSDKInstance<Object>(new Object(), null) {
            @Override
            public void registerModules(List<SDKModule<Object>> modules) {
                throw new IllegalStateException("module missing");
            }

            @Override
            protected SDKConfigurationModule<Object> createConfigurationModule() {
                return new SDKConfigurationModule<Object>() {
                };
            }
        };
        assertThrows(SDKStartFailException.class, sdk::start);
        assertFalse(sdk.isRunning());
    }
}
