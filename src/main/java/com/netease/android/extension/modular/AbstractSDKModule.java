/*
 * A base class for SDK modules. The final onLaunch and onShutdown methods use the isLaunched flag
 * to ignore repeat calls and wrap the subclass hooks onModuleLaunch and onModuleShutdown. Before
 * the launch hook, it registers a ProxyService for this module with the service keeper controller,
 * and after shutdown it unregisters it. This happens only if setServiceKeeperController supplied a
 * controller and a subclass overrides serviceUniqueId to return a non-null id. The SDK-wide start,
 * stop and shutdown callbacks are empty defaults that subclasses may override.
 */
package com.netease.android.extension.modular;

import android.util.Log;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.util.ELog;

public abstract class AbstractSDKModule<Config> implements SDKModule<Config> {
    private static final String TAG = AbstractSDKModule.class.getSimpleName();

    private boolean isLaunched = false;
    private IServiceKeeperController serviceKeeperController;

    @Override
    public final void onLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {
        if (ELog.showLog()) {
            ELog.i("[" + this.getClass().getSimpleName() + "]onLaunch, launchMode: " + launchMode);
        }

        // A second launch while already launched returns early, and neither registration nor any
        // hook runs again.
        if (isLaunched) {
            Log.i(TAG, "[" + this.getClass().getSimpleName() + "]onLaunch, is already launched.");
            return;
        }

        try {
            onPreModuleLaunch(launchMode, chain);
            onModuleLaunch(launchMode, chain);
            // The flag is set before the post hook runs; if anything in the try block throws, the
            // catch resets it to false and rethrows.
            isLaunched = true;
            onPostModuleLaunch(launchMode, chain);
        } catch (Exception e) {
            Log.e(TAG, "[AbstractMamAgentModule]onLaunch failed");
            isLaunched = false;
            throw e;
        }
    }

    private void onPreModuleLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {
        // 注册
        ProxyServiceUniqueId uniqueId = serviceUniqueId();
        // Both values must be non-null, so with no controller, or with the default null id,
        // nothing is registered.
        if (ObjectExt.allNonNull(serviceKeeperController, uniqueId)) {
            serviceKeeperController.register(new ProxyService<>(uniqueId, this));
        }
    }

    private void onPostModuleLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {

    }

    protected abstract void onModuleLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception;

    @Override
    public final void onShutdown(SDKLaunchMode launchMode) throws Exception {
        if (ELog.showLog()) {
            ELog.i("[" + this.getClass().getSimpleName() + "]onShutdown, launchMode: " + launchMode);
        }
        // A shutdown before launch, or a second one, does nothing.
        if (!isLaunched) {
            Log.i(TAG, "[" + this.getClass().getSimpleName() + "]onShutDown, is not launched.");
            return;
        }

        // Shutdown has no catch, unlike onLaunch, so if onModuleShutdown throws, isLaunched stays
        // true and unregistering is skipped.
        onPreModuleShutdown(launchMode);
        onModuleShutdown(launchMode);
        isLaunched = false;
        onPostModuleShutdown(launchMode);
    }

    private void onPreModuleShutdown(SDKLaunchMode launchMode) throws Exception {
    }

    private void onPostModuleShutdown(SDKLaunchMode launchMode) throws Exception {
        // 取消注册
        ProxyServiceUniqueId uniqueId = serviceUniqueId();
        if (ObjectExt.allNonNull(serviceKeeperController, uniqueId)) {
            serviceKeeperController.unregister(uniqueId);
        }
    }

    protected abstract void onModuleShutdown(SDKLaunchMode launchMode) throws Exception;

    @Override
    public boolean isLaunched() {
        return isLaunched;
    }

    @Override
    public void onSDKStart(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void onSDKStop(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void onSDKShutdown(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void setServiceKeeperController(IServiceKeeperController controller) {
        this.serviceKeeperController = controller;
    }

    /**
     * 由子类提供
     */
    protected ProxyServiceUniqueId serviceUniqueId() {
        // A null default turns off service keeper registration and unregistration for modules that
        // do not override this method.
        return null;
    }

    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperController;
    }
}
