package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import android.app.Application;
import android.content.Context;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: Android binds the app's LoadedApk into ActivityThread's AppBindData ("info") before
 * it builds the Application; the JVM host leaves it unset. UFProxyApplication takes the LoadedApk
 * from there to swap in the real Application, so the host sets it to the one it attaches.
 */
@Implements(Application.class)
public class ShadowHostApplication extends ShadowApplication {
    @Override
    public void callAttach(Context context) {
        super.callAttach(context);
        Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(context.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        Object data = ReflectionHelpers.getField(thread, "mBoundApplication");
        if (data != null && ReflectionHelpers.getField(data, "info") == null) {
            ReflectionHelpers.setField(data, "info", ReflectionHelpers.getField(context, "mPackageInfo"));
        }
    }
}
