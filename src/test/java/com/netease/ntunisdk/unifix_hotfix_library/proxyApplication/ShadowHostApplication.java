package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import android.app.Application;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test host: Android binds the app's LoadedApk into ActivityThread's AppBindData ("info") before
 * it builds the Application; the JVM host leaves it unset. UFProxyApplication takes the LoadedApk
 * from there to swap in the real Application, so the host sets it to the one it attaches. After the
 * swap a device's activities belong to the swapped-in Application, while the host's stay with the
 * one it attached: screen callbacks registered on the swapped-in one are handed to that one too.
 */
@Implements(Application.class)
public class ShadowHostApplication extends ShadowApplication {
    private static Application attached;

    @RealObject
    private Application application;

    @Override
    public void callAttach(Context context) {
        super.callAttach(context);
        attached = application;
        Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(context.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        Object data = ReflectionHelpers.getField(thread, "mBoundApplication");
        if (data != null && ReflectionHelpers.getField(data, "info") == null) {
            ReflectionHelpers.setField(data, "info", ReflectionHelpers.getField(context, "mPackageInfo"));
        }
    }

    @Implementation
    protected void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        reflector(ApplicationReflector.class, application).registerActivityLifecycleCallbacks(callback);
        if (attached != null && attached != application) {
            attached.registerActivityLifecycleCallbacks(callback);
        }
    }

    @ForType(Application.class)
    interface ApplicationReflector {
        @Direct
        void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
    }
}
