package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import com.tencent.tinker.lib.tinker.Tinker;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Priority;

/**
 * Test host for every test that runs the game's Application (UFProxyApplication, then the
 * Tinker shell YiKePatchReflectApplication, then NtSdkApplication): puts ShadowHostApplication
 * and ShadowHostLoadedApk before Robolectric's own shadows, and instruments the micro SDK core
 * so that its loads of the device's native libraries are no-ops.
 */
@Priority(1)
public class HostShadowProvider implements ShadowProvider {
    /**
     * Each test is a new process start: Tinker, installed once a process, is not installed yet, and
     * payconfirm's settings, taken from the first init of a process, are not taken yet, nor has its
     * foreground observer counted any screen.
     */
    @Override
    public void reset(ClassTracker classTracker) {
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        ReflectionHelpers.setStaticField(com.netease.payconfirm.Config.class, "instance", null);
        Class<?> observers = ReflectionHelpers.loadClass(HostShadowProvider.class.getClassLoader(),
                "com.netease.payconfirm.appstate.ForegroundObserver$InstanceHolder");
        ReflectionHelpers.setStaticField(observers, "instance", ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(HostShadowProvider.class.getClassLoader(), "com.netease.payconfirm.appstate.ForegroundObserver")));
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[]{"com.telderex.micro.core"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Arrays.asList(new AbstractMap.SimpleImmutableEntry<>("android.app.Application", ShadowHostApplication.class.getName()),
                new AbstractMap.SimpleImmutableEntry<>("android.app.LoadedApk", ShadowHostLoadedApk.class.getName()));
    }
}
