/*
 * Wraps an Instrumentation so activities with no manifest entry can still be started. When the
 * package manager resolves nothing for an intent, execStartActivity redirects the intent to a stub
 * class chosen by launch mode and stores the real class name in an extra. It then calls the hidden
 * execStartActivity of the wrapped instrumentation through reflection. newActivity later reads
 * that extra and builds the real class in place of the stub, so both overrides depend on the same
 * extra key.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ActivityProvider;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class InstrumentationProxy extends Instrumentation {
    private static final String TAG = "InstrumentationProxy";
    /**
     * Instrument
     */
    private Instrumentation instrumentation;
    /**
     * Instrument method name
     */
    private final String methodName = "execStartActivity";
    /**
     * Instrument method
     */
    private Method executeMethod;
    /**
     * PackageManager from context
     */
    private PackageManager packageManager;
    /**
     * ActivityProvider
     */
    public ActivityProvider activityProvider;

    /**
     * Unlike IActivityManagerProxy, an ActivityProvider is always created here, whatever
     * diffActivityInfo holds.
     */
    public InstrumentationProxy(Instrumentation instrumentation, PackageManager packageManager, JSONArray diffActivityInfo) {
        this.instrumentation = instrumentation;
        this.packageManager = packageManager;
        this.activityProvider = new ActivityProvider(diffActivityInfo);
    }

    /**
     * The reflective lookup is cached after its first success; if it fails, null is returned and
     * the lookup is tried again on the next call.
     */
    private Method getMethod() {
        if (executeMethod == null) {
            try {
                executeMethod = Class.forName("android.app.Instrumentation")
                        .getDeclaredMethod(methodName, Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class);
                executeMethod.setAccessible(true);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return executeMethod;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        LogUtil.i(TAG, "execStartActivity");
        // An empty result with MATCH_ALL means no declared activity matches; only then is the
        // intent rewritten, and resolvable intents pass through unchanged.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (infos.size() == 0) {
            try {
                // 获取目标activity名字
                String targetActivity = activityProvider.getActivityName(intent);
                // 获取目标activity的启动模式
                String launchMode = activityProvider.getLaunchMode(targetActivity);
                LogUtil.i(TAG, "targetActivity: " + targetActivity + "; launchMode: " + launchMode);
                String stubActivity;
                // A null launch mode or any exception in this block is logged, and the method
                // returns null without starting anything.
                if (launchMode.equals("standard")) {
                    stubActivity = "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$StubStandardActivity";
                } else {
                    stubActivity = activityProvider.getTargetClass(launchMode, targetActivity);
                }
                LogUtil.i(TAG, "stubActivity: " + stubActivity);
                // 传入目标activity类名
                intent.putExtra(Constant.TARGET_ACTIVITY, targetActivity);
                // The stub is named in the package of the calling context.
                intent.setClassName(who, stubActivity);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            // If the hidden method could not be found, nothing is forwarded and null is returned.
            Method execStartActivity = getMethod();
            if (execStartActivity != null) {
                return (ActivityResult) execStartActivity
                        .invoke(instrumentation, who, contextThread, token, target, intent, requestCode, options);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Runtime exceptions and errors from the real start are rethrown unchanged; checked
            // causes are only logged and fall through to return null.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        LogUtil.i(TAG, "newActivity");

        // Without the extra, the activity is an ordinary declared one and is created from the
        // given className.
        String targetActivity = intent.getStringExtra(Constant.TARGET_ACTIVITY);
        Activity realActivity;
        if (TextUtils.isEmpty(targetActivity)) {
            realActivity = super.newActivity(cl, className, intent);
        } else {
            try {
                // The stored target name is used in place of the stub class the system asked for.
                realActivity = super.newActivity(cl, targetActivity, intent);
            } catch (Exception e){
                e.printStackTrace();
                // The provider is told to drop its entry for this name, and the failure is
                // reported as ClassNotFoundException, which this override is declared to throw.
                activityProvider.removeRelativeTag(targetActivity);
                throw new ClassNotFoundException("could not find " + targetActivity + "; message of exception: " + e.getMessage());
            }
        }
        return realActivity;
    }
}
