/*
 * Checks the manifest's proxy after start-up: RuntimeEnvironment holds the UFProxyApplication,
 * whose application context is an NtSdkApplication. ActivityThread's mInitialApplication is that
 * same instance, and that instance is its own application context.
 */
package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.ntunisdk.application.NtSdkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UFProxyApplicationTest {
    @Test
    public void theManifestsProxyHandsOverToTheApplicationNamedInItsMetaData() {
        Application proxy = RuntimeEnvironment.getApplication();
        assertTrue(proxy instanceof UFProxyApplication);
        Application app = (Application) proxy.getApplicationContext();
        assertTrue(app instanceof NtSdkApplication);
        // ActivityThread is hidden platform API, so it is reached by reflection through the
        // proxy's class loader.
        Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(proxy.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        assertSame(app, ReflectionHelpers.getField(thread, "mInitialApplication"));
        assertSame(app, app.getApplicationContext());
    }
}
