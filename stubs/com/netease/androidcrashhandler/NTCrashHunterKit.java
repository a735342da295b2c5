// Stand-in for the crash-report SDK (CrashHunter, vendor): writes a dump for an uncaught exception and, on the next start, hands it to the pre-post callback; no upload server.
package com.netease.androidcrashhandler;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NTCrashHunterKit {
    public interface PrePostCallback {
        /** Called before a dump of the last run is posted, with the dump's directory. */
        void onPrePost(String dumpDir, boolean lastCrash);
    }

    private static final NTCrashHunterKit sKit = new NTCrashHunterKit();
    private final Map<String, String> mParams = new HashMap<>();
    private final Map<String, String> mConditions = new HashMap<>();
    private File mDumpDir;
    private PrePostCallback mPrePost;
    private boolean mStarted;

    public static NTCrashHunterKit sharedKit() {
        return sKit;
    }

    public synchronized void init(Context context) {
        mDumpDir = new File(context.getFilesDir(), "crashhunter");
        mStarted = false;
    }

    public synchronized void setParam(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void addExtensionInfo(JSONObject info) {
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            String k = it.next();
            mParams.put(k, info.optString(k));
        }
    }

    public synchronized void safelyBindCondition(String key, String value) {
        mConditions.put(key, value);
    }

    public synchronized void setPrePostCallback(PrePostCallback callback) {
        mPrePost = callback;
    }

    public synchronized String getParam(String key) {
        return mParams.get(key);
    }

    /** Checks for a dump of the last run, then catches this run's crashes. */
    public synchronized void startHuntingCrash() {
        if (mDumpDir == null || mStarted) {
            return;
        }
        mStarted = true;
        File dump = new File(mDumpDir, "crash.dmp");
        if (dump.exists() && !new File(mDumpDir, "posted").exists()) {
            if (mPrePost != null) {
                mPrePost.onPrePost(mDumpDir.getAbsolutePath(), true);
            }
            try {
                new File(mDumpDir, "posted").createNewFile();
            } catch (Exception ignored) {
            }
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                writeDump(e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    synchronized void writeDump(Throwable e) {
        mDumpDir.mkdirs();
        new File(mDumpDir, "posted").delete();
        try (PrintWriter w = new PrintWriter(new FileWriter(new File(mDumpDir, "crash.dmp")))) {
            w.println(mParams);
            w.println(mConditions);
            e.printStackTrace(w);
        } catch (Exception ignored) {
        }
    }
}
