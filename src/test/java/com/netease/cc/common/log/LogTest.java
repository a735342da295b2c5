/*
 * Checks that Log calls made while CLog's logger has no appender are held back, and are handed to
 * an appender once a logger with one is set. After each step the main looper is idled so that
 * delivery posted there has run. setUp installs an empty logger, idles the looper and releases
 * CLog, so that lines buffered by earlier tests do not reach this test's list.
 */
package com.netease.cc.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final List<LogData> lines = new ArrayList<>();

    /**
     * Collects every LogData in arrival order. flush and release do nothing, so the list only
     * grows during a test.
     */
    private final Appender collect = new Appender() {
        public void append(LogData logData) {
            lines.add(logData);
        }
        public void flush(boolean sync) {
        }
        public void release(boolean sync) {
        }
    };

    @Before
    public void dropLogsOfEarlierTests() {
        CLog.setLogger(new Logger.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        CLog.release(true);
    }

    @After
    public void tearDown() {
        CLog.release(true);
    }

    @Test
    public void logsBeforeTheLoggerAreKeptAndFlushedWhenItIsSet() {
        Log.i("Room", "joined");
        Log.e("Room", "failed", new IllegalStateException("boom"), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lines.isEmpty());

        CLog.setLogger(new Logger.Builder().addAppender(collect).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Three lines are expected: the two held calls, in call order, and one line tagged "CLog"
        // that is added when the logger is set. Level 6 is the value of android.util.Log.ERROR.
        assertEquals(3, lines.size());
        assertEquals("Room", lines.get(0).tag);
        assertEquals("joined", lines.get(0).buildRealMessage());
        assertEquals(6, lines.get(1).logLevel);
        assertTrue(lines.get(1).buildRealMessage().contains("IllegalStateException: boom"));
        assertEquals("CLog", lines.get(2).tag);

        // No looper idle comes before this assertion, so the test expects a line logged once the
        // appender is in place to reach the list at once. The "%s" is filled with the argument 3.
        CLog.d("Room", "%s users", 3);
        assertEquals("3 users", lines.get(3).buildRealMessage());
    }
}
