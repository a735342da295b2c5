package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLoadedApk;

/**
 * Test host: LoadedApk.makeApplication, which UFProxyApplication calls to build the real
 * Application, first points the thread's context class loader at the app by asking the package
 * manager service, which the JVM host does not answer. The app's loader is already the context one.
 */
@Implements(className = "android.app.LoadedApk", isInAndroidSdk = false)
public class ShadowHostLoadedApk extends ShadowLoadedApk {
    @Implementation
    protected void initializeJavaContextClassLoader() {
    }
}
