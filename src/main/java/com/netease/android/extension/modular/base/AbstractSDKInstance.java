/*
 * Drives an SDK's cold and hot lifecycle over an ordered list of modules, guarded by one reentrant
 * lock. A cold start clears the list and adds the configuration module from
 * createConfigurationModule first. It then lets the subclass append its modules, hands each the
 * ServiceKeeper controller, runs them through an SDKChain, and calls each module's onSDKStart and
 * then the success listeners. Shutdown walks the list in reverse through three callback phases and
 * clears it; hot shutdown does the same but keeps the list, so hotStart can run the chain again on
 * the same modules. Registered listeners and, when taken over, the controller's initialize and
 * destroy bracket each cycle.
 */
package com.netease.android.extension.modular.base;

import android.content.Context;

import com.netease.android.extension.error.SDKStartFailException;
import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.modular.SDKChain;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKLifecycleListeners.OnSDKShutdownSuccessListener;
import com.netease.android.extension.modular.SDKLifecycleListeners.OnSDKStartFailListener;
import com.netease.android.extension.modular.SDKLifecycleListeners.OnSDKStartSuccessListener;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.util.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SDK生命周期管理基类
 *
 * @param <Config> 配置类型
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public abstract class AbstractSDKInstance<Config> implements SDKInstance {

    /**
     * 锁
     */
    private Lock statusLock = new ReentrantLock();
    /**
     * 当前SDK的状态, true=已启动，false=未启动
     */
    protected boolean isRunning;
    /**
     * 全局模块
     */
    protected final List<SDKModule<Config>> globalModules = new ArrayList<>();
    /**
     * 配置模板
     */
    protected Config configTemplate;

    /**
     * 配置模块
     */
    private SDKConfigurationModule<Config> configurationModule;

    // Stored only by setApplicationContext and returned by getApplicationContext; none of the
    // lifecycle methods here read it.
    protected Context applicationContext;

    // Each listener set stays null until the first matching add call creates a LinkedHashSet,
    // which keeps insertion order for notification and ignores a listener already present.
    private Set<OnSDKStartSuccessListener> onSDKStartSuccessListeners;
    private Set<OnSDKStartFailListener> onSDKStartFailListeners;
    private Set<OnSDKShutdownSuccessListener> onSDKShutdownSuccessListeners;

    // Receives initialize at each launch and destroy at each shutdown only when it is non-null and
    // takeOverSKCLifecycle is true; whatever the flag, a cold start passes this field, even if
    // null, to every registered module.
    private IServiceKeeperController serviceKeeperController;
    private boolean takeOverSKCLifecycle;


    /**
     * 构造方法
     *
     * @param configTemplate             配置模板
     * @param serviceKeeperController     ServiceKeeper控制器
     * @param takeOver                   是否接管ServiceKeeperController的生命周期
     */
    public AbstractSDKInstance(Config configTemplate, IServiceKeeperController serviceKeeperController, boolean takeOver) {
        // configTemplate is passed unchanged to the SDKChain on every cold start.
        this.configTemplate = configTemplate;
        this.serviceKeeperController = serviceKeeperController;
        this.takeOverSKCLifecycle = takeOver;
    }

    /**
     * 构造方法
     *
     * @param configTemplate         配置模板
     * @param serviceKeeperController ServiceKeeper控制器
     */
    public AbstractSDKInstance(Config configTemplate, IServiceKeeperController serviceKeeperController) {
        // The two-argument form defaults to taking over the controller's lifecycle, so this
        // instance will call its initialize and destroy.
        this(configTemplate, serviceKeeperController, true);
    }

    /**
     * 设置ServiceKeeperController实例，initialize方法时会调用该实例
     */
    public void setServiceKeeperController(IServiceKeeperController serviceKeeperController) {
        // Like the two-argument constructor, this defaults the take-over flag to true.
        setServiceKeeperController(serviceKeeperController, true);
    }

    /**
     * 设置ServiceKeeperController实例，initialize方法时会调用该实例
     *
     * @param takeOverSKCLifecycle 是否接管ServiceKeeperController的生命周期
     */
    public void setServiceKeeperController(IServiceKeeperController serviceKeeperController, boolean takeOverSKCLifecycle) {
        // A new controller reaches modules only on the next cold start, because hotStart does not
        // call setServiceKeeperController on them; notifyOnSDKLaunch and notifyOnSDKShutdown read
        // the field each time and so use the new value at once.
        this.serviceKeeperController = serviceKeeperController;
        this.takeOverSKCLifecycle = takeOverSKCLifecycle;
    }

    /**
     * 设置ApplicationContext
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    // Empty hook for subclasses, run from notifyOnSDKStartFail before the fail listeners and
    // before the failed instance is shut down; e is the caught exception and errorMessage is its
    // getMessage(), which can be null.
    protected void onSDKStartFail(SDKLaunchMode launchMode, String errorMessage, Exception e) {
    }


    /**
     * 启动SDK，执行流程如下：
     * - 【createConfigurationModule】创建配置模块
     * - 【registerModules】子类实现该方法，注册模块，注册模块时的顺序会严格按照正序方式调用模块的生命周期函数
     * - 【onSDKStart】启动回调，所有模块的start回调已触发且未抛出异常，随后触发启动成功监听器
     * - 【onSDKStartFail】启动失败，当模块启动过程中发生异常时执行，随后关闭SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    @Override
    public final void start() {
        // Held for the whole start, including the shutdown run on failure; ReentrantLock lets the
        // same thread re-enter it from restart, hotStart and shutdown without deadlock.
        statusLock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.COLD;
            if (ELog.showLog()) {
                ELog.i("[" + getClass().getSimpleName() + "]" + "start...");
            }
            // A second start while running is a logged no-op, not an error: callers get no
            // exception and no listener is called.
            if (isRunning) {
                ELog.e("[" + getClass().getSimpleName() + "]" + "SDK is already started.");
                return;
            }
            // Marked before any module work; if the start sequence throws, the shutdown in the
            // catch block sets it back to false.
            isRunning = true;
            // SDK启动触发
            notifyOnSDKLaunch(launchMode);
            // 清空历史数据
            if (!globalModules.isEmpty()) {
                // Modules from an earlier run are dropped, which covers the hot-shutdown case
                // where the list was kept; every cold start rebuilds the list from scratch.
                globalModules.clear();
            }
            // Order matters: the configuration module goes in at index 0 before registerModules
            // appends the subclass modules, so it is first through the chain and, because shutdown
            // walks backwards, last to stop. It is also kept in configurationModule for getConfig
            // and hotStart.
            try {
                // 添加配置模块
                globalModules.add(configurationModule = createConfigurationModule());
                // 注册全局模块
                registerModules(globalModules);
                // 设置依赖
                for (SDKModule<Config> currentModule : globalModules) {
                    // Every module, the configuration module included, receives the current
                    // controller before the chain runs, so the controller is already set while
                    // modules start.
                    currentModule.setServiceKeeperController(this.serviceKeeperController);
                }

                // 调用chain
                SDKModule.Chain chain = new SDKChain<>(globalModules, 0, configTemplate);
                // 拦截器启动
                chain.proceed(launchMode, configTemplate);
                // 拦截器启动成功，生命模块启动成功
                for (SDKModule<Config> currentModule : globalModules) {
                    // Modules get onSDKStart only after the whole chain returned without throwing,
                    // in registration order; an exception from one of these calls also lands in
                    // the catch below.
                    currentModule.onSDKStart(launchMode);
                }
                // The instance hook and the success listeners run last, after every module has
                // been told it started.
                notifyOnSDKStart(launchMode);
            } catch (Exception e) {
                // 模块启动失败
                ELog.e("[" + getClass().getSimpleName() + "]" + "start failed, error: ", e);
                // Failure order: fail hook and fail listeners first, then a full shutdown that
                // runs every module's stop callbacks, clears the list and, if taken over, destroys
                // the controller, then the wrapped SDKStartFailException propagates. Only
                // Exception is caught, so an Error bypasses this sequence.
                notifyOnSDKStartFail(launchMode, e.getMessage(), e);
                shutdown();
                throw new SDKStartFailException("[" + getClass().getSimpleName() + "]" + "Start failed", e);
            }
        } finally {
            statusLock.unlock();
        }
    }

    /**
     * 重启SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    @Override
    public void restart() {
        // Holding the lock across both calls keeps another thread from starting or stopping the
        // instance between the shutdown and the start.
        statusLock.lock();
        try {
            // When not running, restart is just start; a failed start here throws
            // SDKStartFailException out of restart.
            if (isRunning) {
                // 关闭
                shutdown();
            }
            // 启动
            start();
        } finally {
            statusLock.unlock();
        }
    }

    /**
     * 关闭SDK，通知所有模块进入关闭阶段
     */
    @Override
    public final void shutdown() {
        // There is no isRunning check: shutting down a stopped instance still runs the hooks, the
        // shutdown listeners and, when taken over, the controller's destroy.
        statusLock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.COLD;
            if (ELog.showLog()) {
                ELog.i("[" + getClass().getSimpleName() + "]" + "shutDown...");
            }
            // 设置状态
            isRunning = false;
            // The instance-level onSDKStop runs before any module callback.
            notifyOnSDKStop(launchMode);

            // Each of the three phases finishes for all modules before the next begins, walking
            // from the last registered module back to index 0. With modules [config, A, B] the
            // calls are onSDKStop B, A, config, then onShutdown B, A, config, then onSDKShutdown
            // B, A, config.
            if (!globalModules.isEmpty()) {
                // 触发所有模块的onSDKStop回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onSDKStop(launchMode);
                    } catch (Throwable e) {
                        // Catching Throwable per module keeps one failing module from blocking the
                        // rest; the error is only logged, not rethrown.
                        ELog.e("[" + getClass().getSimpleName() + "]" + "shutDown, module.onSDKStop[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                // 触发所有模块的onShutdown回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.e("[" + getClass().getSimpleName() + "]" + "shutDown, module.onShutdown[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                // 触发所有模块的onSDKShutdown回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onSDKShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.e("[" + getClass().getSimpleName() + "]" + "shutDown, module.onSDKShutdown[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }
            }

            // 清空
            globalModules.clear();
            // Clearing here, unlike in hotShutdown, is what makes a later hotStart fall back to a
            // cold start; configurationModule is not reset, so getConfig keeps returning its
            // config.
            notifyOnSDKShutdown(launchMode);
        } finally {
            statusLock.unlock();
        }
    }

    /**
     * 热启动SDK，复用已注册的模块，执行流程如下：
     * - 若配置模块或全局模块尚未就绪，则改为冷启动
     * - 【onSDKStart】启动回调，所有模块的start回调已触发且未抛出异常，随后触发启动成功监听器
     * - 【onSDKStartFail】启动失败，当模块启动过程中发生异常时执行，随后热关闭SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    @Override
    public final void hotStart() {
        // The lock is taken before the fallback checks, so a nested start re-enters it on the same
        // thread.
        statusLock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.HOT;
            // 如果还为进行配置${configurationModule} 加载，则冷启动
            if (configurationModule == null) {
                // configurationModule stays null until a cold start assigns it, so a first
                // hotStart becomes a cold start with launch mode COLD.
                if (ELog.showLog()) {
                    ELog.i("[" + getClass().getSimpleName() + "]" + "ConfigurationModule is null, then try cold start...");
                }
                start();
                return;
            }
            // 如果还未执行start，则冷启动
            if (globalModules.isEmpty()) {
                // Reached after a cold shutdown, which cleared the list but left
                // configurationModule set; the modules must be rebuilt, so this also becomes a
                // cold start.
                if (ELog.showLog()) {
                    ELog.i("[" + getClass().getSimpleName() + "]" + "GlobalModules is empty, then try cold start...");
                }
                start();
                return;
            }
            // 热启动
            if (ELog.showLog()) {
                ELog.i("[" + getClass().getSimpleName() + "]" + "HOT start...");
            }
            // As in start, a second hot start while running is logged and ignored.
            if (isRunning) {
                ELog.e("[" + getClass().getSimpleName() + "]" + "SDK is already started.");
                return;
            }
            isRunning = true;
            // SDK启动触发
            notifyOnSDKLaunch(launchMode);

            // Reuses the kept module list: registerModules and setServiceKeeperController are not
            // called again on a hot start.
            if (!globalModules.isEmpty()) {
                // 调用chain
                Config currentConfig = ObjectExt.takeFirstNotNull(configTemplate, Collections.singletonList(configurationModule.getConfig()));
                // The config given to the chain is whatever ObjectExt.takeFirstNotNull returns for
                // configTemplate and a one-element list holding the configuration module's current
                // config.
                SDKModule.Chain chain = new SDKChain<>(globalModules, 0, currentConfig);
                try {
                    // 拦截器启动
                    chain.proceed(launchMode, currentConfig);
                    // 拦截器启动成功，生命模块启动成功
                    for (SDKModule<Config> currentModule : globalModules) {
                        currentModule.onSDKStart(launchMode);
                    }
                    notifyOnSDKStart(launchMode);
                } catch (Exception e) {
                    // 模块启动失败
                    ELog.e("[" + getClass().getSimpleName() + "]" + "HOT start failed, error: ", e);
                    notifyOnSDKStartFail(launchMode, e.getMessage(), e);
                    // On failure the kept modules receive the hot stop callbacks but stay
                    // registered, so a later hotStart can try them again; the exception is then
                    // rethrown wrapped.
                    hotShutdown();
                    throw new SDKStartFailException("[" + getClass().getSimpleName() + "]" + "HOT start failed", e);
                }
            }
        } finally {
            statusLock.unlock();
        }
    }

    /**
     * 热重启SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    @Override
    public void hotRestart() {
        // Same lock-held pairing as restart, but with the hot variants; if the instance was never
        // cold-started, hotStart turns this into a cold start.
        statusLock.lock();
        try {
            if (isRunning) {
                // 热关闭
                hotShutdown();
            }
            // 热启动
            hotStart();
        } finally {
            statusLock.unlock();
        }
    }

    /**
     * 热关闭SDK，通知所有模块进入关闭阶段
     */
    @Override
    public final void hotShutdown() {
        // Mirrors shutdown with launch mode HOT, but leaves globalModules intact so hotStart can
        // reuse them.
        statusLock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.HOT;
            if (ELog.showLog()) {
                ELog.i("[" + getClass().getSimpleName() + "]" + "HOT shutDown...");
            }
            // 设置状态
            isRunning = false;
            notifyOnSDKStop(launchMode);

            // The same three reverse-order phases as shutdown, with each module's Throwable logged
            // and swallowed.
            if (!globalModules.isEmpty()) {
                // 触发所有模块的onSDKStop回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onSDKStop(launchMode);
                    } catch (Throwable e) {
                        ELog.e("[" + getClass().getSimpleName() + "]" + "hotShutdown, module.onSDKStop[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                // 触发所有模块的onShutdown回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.e("[" + getClass().getSimpleName() + "]" + "hotShutdown, module.onShutdown[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                // 触发所有模块的onSDKShutdown回调，按照倒序方式执行
                for (int i = globalModules.size() - 1; i >= 0; i--) {
                    SDKModule currentModule = globalModules.get(i);
                    try {
                        currentModule.onSDKShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.e("[" + getClass().getSimpleName() + "]" + "hotShutdown, module.onSDKShutdown[" + currentModule.getClass().getSimpleName() + "] error: ", e);
                    }
                }
            }

            // A hot shutdown also ends by destroying a taken-over controller, and the next launch
            // calls initialize on it again.
            notifyOnSDKShutdown(launchMode);
        } finally {
            statusLock.unlock();
        }
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    // Null before the first cold start; after that it reads the configuration module, which
    // survives shutdown.
    public Config getConfig() {
        return configurationModule == null ? null : configurationModule.getConfig();
    }

    /**
     * 返回ServiceKeeperController实例
     */
    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperController;
    }

    /**
     * 实例模块包装器
     *
     * @param launchMode 启动模式
     */
    private void notifyOnSDKLaunch(SDKLaunchMode launchMode) {
        // 首先调用ServiceKeeper的初始化
        if (this.serviceKeeperController != null && takeOverSKCLifecycle) {
            // The controller's initialize runs before the instance's own onSDKLaunch and before
            // any module is registered or started, on both cold and hot launches.
            this.serviceKeeperController.initialize();
        }
        onSDKLaunch(launchMode);
    }

    // Overridable hook; by default it only logs, and only when ELog.showLog() is true.
    @Override
    public void onSDKLaunch(SDKLaunchMode launchMode) {
        if (ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]" + "onSDKLaunch, launchMode: " + launchMode);
        }
    }

    /**
     * 实例模块包装器
     *
     * @param launchMode 启动模式
     */
    private void notifyOnSDKStart(SDKLaunchMode launchMode) {
        // The instance hook runs first, then the success listeners in the order they were added.
        onSDKStart(launchMode);
        // SDK启动成功，触发监听器
        if (!CollectionExt.isEmpty(onSDKStartSuccessListeners)) {
            for (OnSDKStartSuccessListener listener : onSDKStartSuccessListeners) {
                listener.onSuccess(launchMode);
            }
        }
    }

    @Override
    public void onSDKStart(SDKLaunchMode launchMode) {
        if (ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]" + "onSDKStart, launchMode: " + launchMode);
        }
    }

    /**
     * 实例模块包装器
     *
     * @param launchMode 启动模式
     */
    private void notifyOnSDKStop(SDKLaunchMode launchMode) {
        // Called before any module stop callback in both shutdown paths.
        onSDKStop(launchMode);
    }

    @Override
    public void onSDKStop(SDKLaunchMode launchMode) {
        if (ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]" + "onSDKStop, launchMode: " + launchMode);
        }
    }

    /**
     * 实例模块包装器
     *
     * @param launchMode 启动模式
     */
    private void notifyOnSDKShutdown(SDKLaunchMode launchMode) {
        // Order is instance hook, then shutdown listeners, then controller destroy, so listeners
        // run before a taken-over controller's destroy is called.
        onSDKShutdown(launchMode);
        // SDK关闭成功，触发监听器
        if (!CollectionExt.isEmpty(onSDKShutdownSuccessListeners)) {
            for (OnSDKShutdownSuccessListener listener : onSDKShutdownSuccessListeners) {
                listener.onSuccess(launchMode);
            }
        }
        // 最后调用ServiceKeeper的销毁方法
        if (this.serviceKeeperController != null && takeOverSKCLifecycle) {
            this.serviceKeeperController.destroy();
        }
    }

    @Override
    public void onSDKShutdown(SDKLaunchMode launchMode) {
        if (ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]" + "onSDKShutdown, launchMode: " + launchMode);
        }
    }

    /**
     * 实例模块包装器
     *
     * @param launchMode   启动模式
     * @param errorMessage 错误信息
     */
    private void notifyOnSDKStartFail(SDKLaunchMode launchMode, String errorMessage, Exception e) {
        // Invoked from the start catch blocks before the instance is shut down, so the fail hook
        // and listeners run while the modules are still registered.
        onSDKStartFail(launchMode, errorMessage, e);
        // SDK启动失败，触发监听器
        if (!CollectionExt.isEmpty(onSDKStartFailListeners)) {
            for (OnSDKStartFailListener listener : onSDKStartFailListeners) {
                listener.onFail(launchMode, errorMessage, e);
            }
        }
    }

    /**
     * 注册模块，重载该方法，在重载的方法中将模块添加到传入的集合中
     *
     * @param moduleInvocations 模块集合
     */
    public abstract void registerModules(List<SDKModule<Config>> moduleInvocations);


    /**
     * 创建配置模块
     *
     * @return 返回配置模块实体
     */
    protected abstract SDKConfigurationModule<Config> createConfigurationModule();


    /**
     * 添加SDK启动成功监听器
     *
     * @param listener ${OnSDKStartSuccessListener}
     */
    public void addOnSDKStartSuccessListener(OnSDKStartSuccessListener listener) {
        // The set is created lazily on the first add; being a LinkedHashSet, it ignores a listener
        // already in it (by equals) and keeps add order for notification.
        ObjectExt.requireNonNull(listener);
        if (onSDKStartSuccessListeners == null) {
            onSDKStartSuccessListeners = new LinkedHashSet<>();
        }
        onSDKStartSuccessListeners.add(listener);
    }

    /**
     * 移除SDK启动成功监听器
     *
     * @param listener ${OnSDKStartSuccessListener}
     */
    public void removeOnSDKStartSuccessListener(OnSDKStartSuccessListener listener) {
        // Removing before any add changes nothing, because the set is still null.
        ObjectExt.requireNonNull(listener);
        if (onSDKStartSuccessListeners != null) {
            onSDKStartSuccessListeners.remove(listener);
        }
    }


    /**
     * 添加SDK启动失败监听器
     *
     * @param listener ${OnSDKStartFailListener}
     */
    public void addOnSDKStartFailListener(OnSDKStartFailListener listener) {
        // Same lazy LinkedHashSet scheme as the start-success listeners; these run from
        // notifyOnSDKStartFail on both cold and hot start failures.
        ObjectExt.requireNonNull(listener);
        if (onSDKStartFailListeners == null) {
            onSDKStartFailListeners = new LinkedHashSet<>();
        }
        onSDKStartFailListeners.add(listener);
    }

    /**
     * 移除SDK启动失败监听器
     *
     * @param listener ${OnSDKStartFailListener}
     */
    public void removeOnSDKStartFailListener(OnSDKStartFailListener listener) {
        // A no-op while no fail listener has been added.
        ObjectExt.requireNonNull(listener);
        if (onSDKStartFailListeners != null) {
            onSDKStartFailListeners.remove(listener);
        }
    }

    /**
     * 添加SDK关闭成功监听器
     *
     * @param listener ${OnSDKShutdownSuccessListener}
     */
    public void addOnSDKShutdownSuccessListener(OnSDKShutdownSuccessListener listener) {
        // Same scheme; these listeners run at the end of both shutdown and hotShutdown, including
        // the shutdown that follows a failed start.
        ObjectExt.requireNonNull(listener);
        if (onSDKShutdownSuccessListeners == null) {
            onSDKShutdownSuccessListeners = new LinkedHashSet<>();
        }
        onSDKShutdownSuccessListeners.add(listener);
    }

    /**
     * 移除SDK关闭成功监听器
     *
     * @param listener ${OnSDKShutdownSuccessListener}
     */
    public void removeOnSDKShutdownSuccessListener(OnSDKShutdownSuccessListener listener) {
        // A no-op while no shutdown listener has been added.
        ObjectExt.requireNonNull(listener);
        if (onSDKShutdownSuccessListeners != null) {
            onSDKShutdownSuccessListeners.remove(listener);
        }
    }

}
