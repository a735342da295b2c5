/*
 * Intercepts every method call made on a wrapped activity-manager object, rewriting Intent
 * arguments of service start, bind and stop calls and of broadcast calls before forwarding the
 * call unchanged in all other respects. A service class listed in diffService is replaced by a
 * stub class that the ServiceProvider picks, and the real name travels in an extra. A receiver
 * listed in diffReceiver has its explicit component cleared instead. Each call is then passed
 * reflectively to the wrapped object, and the real method's exception is unwrapped for the caller.
 * The activityProvider field is built here but is not read in this class.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ActivityProvider;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ServiceProvider;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONArray;

public class IActivityManagerProxy implements InvocationHandler {
    private static final String TAG = "IActivityManagerProxy";
    /**
     * IActivityManager
     */
    private Object mActivityManager;
    /**
     * PackageManager from context
     */
    private PackageManager mPackageManager;
    /**
     * context
     */
    private Context context;
    /**
     * ServiceProvider
     */
    private ServiceProvider serviceProvider;
    /**
     * differ service list (in manifest)
     */
    private HashSet<String> diffService;
    /**
     * differ activity list (in manifest)
     */
    private HashSet<String> diffActivity;
    /**
     * differ receiver list (in manifest)
     */
    private HashSet<String> diffReceiver;
    /**
     * ActivityProvider
     */
    public ActivityProvider activityProvider;

    /**
     * activityProvider is left null when diffActivityInfo is null, so users of that public field
     * must check it.
     */
    public IActivityManagerProxy(Context context, Object mActivityManager, PackageManager mPackageManager, ServiceProvider serviceProvider, HashSet<String> diffService, HashSet<String> diffActivity, HashSet<String> diffReceiver, JSONArray diffActivityInfo) {
        this.context = context;
        this.mActivityManager = mActivityManager;
        this.mPackageManager = mPackageManager;
        this.serviceProvider = serviceProvider;
        this.diffService = diffService;
        this.diffActivity = diffActivity;
        this.diffReceiver = diffReceiver;
        if (diffActivityInfo != null) {
            activityProvider = new ActivityProvider(diffActivityInfo);
        }
    }

    /**
     * Only the first Intent in the argument list is considered; -1 means the call carries no
     * Intent and is forwarded untouched.
     */
    private int getIntentIndex(Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Intent) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Works by replacing or mutating an element of args in place; method names outside the six
     * listed below pass through with no change.
     */
    private void replaceTarget(Object[] args, String methodName) throws Exception {
        LogUtil.i(TAG, "replaceTargetService method: " + methodName);
        if (methodName.equals("stopService")
                || methodName.equals("bindService") || methodName.equals("startService")
                || methodName.equals("bindIsolatedService") || methodName.equals("broadcastIntentWithFeature") || methodName.equals("broadcastIntent")) {
            int index = getIntentIndex(args);
            if (index == -1) {
                return;
            }
            Intent proxyIntent = (Intent) args[index];

            ComponentName componentName = proxyIntent.getComponent();
            // Implicit intents have no class name to match against the diff sets, so they are left
            // alone.
            if (null == componentName) {
                return;
            }

            String serviceName = componentName.getClassName();

            // A class in neither set is left as is; a listed receiver loses its component, so the
            // intent becomes implicit and the system resolves it by its action and filters rather
            // than by class.
            if (this.diffService == null || !this.diffService.contains(serviceName)) {
                if (this.diffReceiver != null && this.diffReceiver.contains(serviceName)) {
                    proxyIntent.setComponent(null);
                }
                return;
            }

            // A copy of the original intent is built, so its action, data and other extras are
            // carried over.
            Intent targetIntent = new Intent(proxyIntent);
            // The stub is addressed in the same package as the original component.
            String packageName = proxyIntent.getComponent().getPackageName();
            LogUtil.i(TAG, "service classname: " + serviceName);

            String targetService = "";

            // Broadcast methods match no case here, so a diffService name sent by broadcast keeps
            // its class and only gains the extra below.
            switch (methodName) {
                case "startService":
                case "bindService":
                case "bindIsolatedService":

                    targetService = serviceProvider.getTargetClass(ServiceProvider.TYPE, serviceName);

                    // An empty stub name aborts the call with an exception before anything reaches
                    // the wrapped object.
                    if (TextUtils.isEmpty(targetService)) {
                        throw new IllegalStateException("could not find stub service of " + targetService);
                    }
                    LogUtil.i(TAG, "service targetService: " + targetService);
                    targetIntent.setClassName(packageName, targetService);
                    break;
                case "stopService":
                    targetService = serviceProvider.getTargetClass(ServiceProvider.TYPE, serviceName);

                    if (TextUtils.isEmpty(targetService)) {
                        throw new IllegalStateException("could not find relative service of " + serviceName);
                    }
                    LogUtil.i(TAG, "service targetClass: " + targetService);

                    targetIntent.setClassName(packageName, targetService);
                    break;
            }

            // The stub side can read the real service name back from this extra.
            targetIntent.putExtra(Constant.TARGET_SERVICE, serviceName);
            // The copy replaces the argument, so in the service path the caller's own Intent
            // object is not modified.
            args[index] = targetIntent;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        String methodName = method.getName();
        replaceTarget(args, methodName);
        try {
            return method.invoke(mActivityManager, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the real method's own exception or error, not an
            // InvocationTargetException.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }
}
