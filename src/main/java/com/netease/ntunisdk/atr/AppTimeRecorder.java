/*
 * Records how long the app stays alive after start-up by rewriting a timestamp into
 * SharedPreferences on a schedule that starts fast and slows down, keeping the last six runs in a
 * ring of slots. RecordHandler runs on the worker thread's looper, and each message it handles
 * stores the milliseconds since the handler was built into this run's slot. getRecords reads the
 * ring back and returns the earlier runs' values, newest first, leaving out the slot the current
 * run writes.
 */
package com.netease.ntunisdk.atr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Vector;

public class AppTimeRecorder {

  static final class Regulation {
    long delayMillis;
    int count;

    Regulation(long delayMillis, int count) {
      this.delayMillis = delayMillis;
      this.count = count;
    }

    @Override
    public final String toString() {
      return "Regulation{" + "delayMilliSec=" + this.delayMillis + ", cnt=" + this.count + "}";
    }
  }

  /**
   * Stages of the schedule, used in order: each stage handles count + 1 messages spaced
   * delayMillis apart, so the first gives 11 writes 10 ms apart and the fourth gives 6 writes 2000
   * ms apart.
   */
  private static final Regulation[] regulations = new Regulation[]{
    new Regulation(10, 10),
    new Regulation(100, 10),
    new Regulation(1000, 10),
    new Regulation(2000, 5),
    new Regulation(5000, 8),
  };

  public final Handler handler;
  private final SharedPreferences prefs;
  private static AppTimeRecorder instance;

  private AppTimeRecorder(final Context context) {
    assert context != null;
    this.prefs = context.getSharedPreferences("AppTimeRecorder_v2", Context.MODE_PRIVATE);
    Handler runningHandler = com.netease.ntunisdk.WorkerThread.getHandler();
    Looper backgroundThreadLooper = runningHandler.getLooper();
    this.handler = new RecordHandler(
            backgroundThreadLooper,
            this.prefs,
            regulations);
  }

  public static AppTimeRecorder getInstance(Context context) {
    if (AppTimeRecorder.instance == null) {
      AppTimeRecorder.instance = new AppTimeRecorder(context);
    }
    return AppTimeRecorder.instance;
  }

  public final int[] getRecords() {
    int recordCount = this.prefs.getInt("CNT", 0/*defaultValue*/);
    // With zero or one saved runs, only the current run exists, so there is nothing earlier to
    // report and a single 0 is returned.
    if (1 >= recordCount) {
      return new int[]{0};
    }
    final int[] ordered = new int[recordCount - 1];
    final int[] stored = new int[recordCount - 1];
    try {
      int ptr = this.prefs.getInt("PTR", 0);
      int j = 0;
      int k = 0;
      // Copies every slot except PTR, the one the current run writes, in index order; j ends at
      // the position in stored of the slot just before PTR, or -1 when PTR is 0.
      for (int i = 0; i < recordCount; i++) {
        if (i != ptr) {
          stored[k] = this.prefs.getInt("RECORD_".concat(String.valueOf(i)), 0);
          k++;
        } else {
          j = k - 1;
        }
      }
      // Walks stored backwards from j with wrap-around to list runs newest first. With CNT 4 and
      // PTR 2, stored holds slots 0, 1, 3, j is 1, and the result is slots 1, 0, 3.
      for (int i = 0; i < ordered.length; i++) {
        if (j < 0) {
          j = stored.length - 1;
        }

        ordered[i] = stored[j];
        j--;
        if (j < 0) {
          j = stored.length - 1;
        }
      }
    } catch (Exception e) {
    }
    return ordered;
  }

  static final class RecordHandler extends Handler {

    private final WeakReference<SharedPreferences> prefsRef;
    private final long startTime;
    /**
     * CNT and PTR values this run writes, computed once: the count grows by one per run up to 6,
     * and the pointer moves to the next of 6 slots, starting at 0 when PTR is absent.
     */
    private final int savedCount;
    private final int pointer;
    private Regulation current;
    private final Vector<Regulation> pending = new Vector<>();
    private int elapsed;

    RecordHandler(final Looper looper,
                  final SharedPreferences prefs,
                  final Regulation... regulations) {
      super(looper);
      RecordHandler.this.pending.addAll(Arrays.asList(regulations));
      this.startTime = System.currentTimeMillis();
      this.elapsed = 0;
      // Held weakly; once the preferences object is gone, writes are skipped but the schedule
      // keeps running.
      this.prefsRef = new WeakReference<>(prefs);
      this.savedCount =
          Math.min(prefs.getInt("CNT", 0/*defaultValue*/) + 1, /*maxRecord*/6);
      this.pointer =
          (prefs.getInt("PTR", -1/*defaultValue*/) + 1) % /*maxRecord*/6;
    }

    @Override
    public final void handleMessage(final Message msg) {
      // Takes the next stage when the current one is used up; with no stages left it returns
      // without posting, which ends the loop.
      if (RecordHandler.this.current == null) {
        if (RecordHandler.this.pending == null || RecordHandler.this.pending.isEmpty()) {
          Log.i("AppTimeRecorder_v2", "app time recorder end");
          return;
        }
        RecordHandler.this.current = RecordHandler.this.pending.remove(0);
      }

      if (RecordHandler.this.current != null) {
        Log.i("AppTimeRecorder_v2", "" + RecordHandler.this.current);
        RecordHandler.this.current.count--;
        RecordHandler.this.elapsed =
            (int) (System.currentTimeMillis() - RecordHandler.this.startTime);
        // The next message is posted before the stage check, so the last message of a stage still
        // waits that stage's delay before the next stage begins.
        this.sendEmptyMessageDelayed(0, RecordHandler.this.current.delayMillis);
        if (RecordHandler.this.current.count < 0) {
          RecordHandler.this.current = null;
        }

        // Each write overwrites the same slot, so it ends up holding the latest elapsed time
        // reached; commit writes synchronously on this background looper.
        if (RecordHandler.this.prefsRef.get() != null) {
          RecordHandler.this.prefsRef
              .get()
              .edit()
              .putInt("CNT", RecordHandler.this.savedCount)
              .putInt("PTR", RecordHandler.this.pointer)
              .putInt("RECORD_" + RecordHandler.this.pointer, RecordHandler.this.elapsed)
              .commit();
        }
      } else {
        Log.e("AppTimeRecorder_v2", "Error happen.");
      }
    }
  }
}
