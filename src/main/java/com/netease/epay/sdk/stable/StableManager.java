/*
 * Singleton that turns on runtime exception collection according to CrashManagerWhiteConfig and
 * brackets it with enter and exit calls. The first enter queries the config once and decides
 * whether protection is on. If it is, that call builds a collector config with a disposer per
 * enabled type and one shared analyzer, and later enter calls reuse that decision. Observers added
 * through addCrashObserver feed the analyzer's module list and the crash disposers' callbacks.
 * Every public entry returns at once in plugin mode.
 */
package com.netease.epay.sdk.stable;

import android.content.Context;

import com.netease.epay.brick.rcollect.DefaultAnalyzer;
import com.netease.epay.brick.rcollect.DefaultConfig;
import com.netease.epay.brick.rcollect.RuntimeCollectManager;
import com.netease.epay.sdk.base.qconfig.CrashManagerWhiteConfig;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常捕获管理
 * 1.按qconfig配置开启java crash，native crash，anr，卡顿的捕获。
 * 2.命中关注模块时上报nighthawk，并把模块列表回调给上层的CrashObserver。
 */
public class StableManager
{
    private static StableManager INSTANCE;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static StableManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new StableManager();
        }
        return INSTANCE;
    }

    private boolean inited;

    private boolean isEnableCrashCheck; // 判断是否开启防护

    private boolean entered; // 是否已经进入防护，如果entered过，在退出时需要exit

    private StableManager()
    {
    }


    // 初始化免疫防护，依据qconfig配置来防护不同类型的异常
    private void initRumtimeCollect(final CrashManagerWhiteConfig config)
    {
        if (shouldIntercept()) {
            return;
        }


        // With none of the four types on, the collector is never initialised, though enter still
        // calls its enter when the config is enabled.
        boolean hit = config.isEnableJavaCrash() || config.isEnableNativeCrash() || config.isEnableANR() || config.isEnableBlock();

        if (hit)
        {
            DefaultConfig.Builder builder = DefaultConfig.Builder.create();

            // Shared by the java, native and ANR checks. careAbout rebuilds the list on every call
            // from the observers present at that moment plus the config list, keeping duplicates;
            // for example, observer [a] and config [a, b] give [a, a, b].
            DefaultAnalyzer analyzer = new DefaultAnalyzer() {
                @Override
                public List<String> careAbout() {
                    List<String> mouduleList = new ArrayList<>(); // 组合qconfig和observer的模块集合
                    if (crashObservers != null)
                    {
                        for (CrashObserver observer : crashObservers)
                        {
                            List<String> l = observer.careList();
                            if (l != null && !l.isEmpty())
                            {
                                mouduleList.addAll(observer.careList()); // observer
                            }
                        }
                    }

                    if (config.getCareAboutList() != null)
                    {
                        mouduleList.addAll(config.getCareAboutList()); // qconfig
                    }
                    return mouduleList;
                }
            };

            if (config.isEnableJavaCrash())
            {
                builder.enableJavaCrashCheck(true);
                // Hands over the current crashObservers reference; if no observer was added before
                // the first enter, it is null and these disposers never notify observers.
                builder.javaDisposer(new CrashDisposer(NighthawkDisposer.DISPOSER_TYPE_JAVA_CRASH, config, crashObservers));
                builder.javaCrashAnalyzer(analyzer);
            }
            else
            {
                builder.enableJavaCrashCheck(false);
            }

            if (config.isEnableNativeCrash())
            {
                builder.enableNativeCrashCheck(true);
                builder.nativeDisposer(new CrashDisposer(NighthawkDisposer.DISPOSER_TYPE_NATIVE_CRASH, config, crashObservers));
                builder.nativeCrashAnalyzer(analyzer);
            }
            else
            {
                builder.enableNativeCrashCheck(false);
            }

            if (config.isEnableANR())
            {
                builder.enableAnrCheck(true);
                // ANR uses the base disposer, so observers are not told, and its foundCareList
                // reports nothing for this type.
                builder.anrDisposer(new NighthawkDisposer(NighthawkDisposer.DISPOSER_TYPE_ANR, config));
                builder.anrAnalyzer(analyzer);
            }
            else
            {
                builder.enableAnrCheck(false);
            }

            if (config.isEnableBlock())
            {
                builder.enableBlockCheck(true);
                // Block checks get no analyzer, only a threshold from the config.
                builder.blockDisposer(new BlockDisposer());
                builder.blockThreshold(config.getBlockThreshold());
            }
            else
            {
                builder.enableBlockCheck(false);
            }

            RuntimeCollectManager.getInst().init(builder.build());
        }
    }


    // 插件模式下不启用防护
    private boolean shouldIntercept() {
        return ControllerRouter.supportPluginMode();
    }

    private List<CrashObserver> crashObservers;

    public void addCrashObserver(CrashObserver crashObserver)
    {
        if (shouldIntercept()) {
            return;
        }

        if (crashObserver == null) {
            return;
        }

        if (crashObservers == null)
        {
            crashObservers = new ArrayList<CrashObserver>();
        }

        // Duplicates by equals are ignored, so each observer is notified once per event.
        if (!crashObservers.contains(crashObserver))
        {
            crashObservers.add(crashObserver);
        }
    }

    public void enter(Context context)
    {
        if (shouldIntercept()) {
            return;
        }

        if (!inited)
        {
            CrashManagerWhiteConfig config = CrashManagerWhiteConfig.query(); // get一次qconfig
            // A null config or isEnable returning false leaves protection off; because inited is
            // set below either way, the config is never queried again.
            isEnableCrashCheck = config != null && config.isEnable(context);

            if (isEnableCrashCheck)
            {
                initRumtimeCollect(config);
            }

            inited = true;
        }

        // A null context skips the collector, leaving entered as it was.
        if (isEnableCrashCheck && context != null)
        {
            RuntimeCollectManager.getInst().enter(context);
            entered = true;
        }
    }


    public void exit()
    {
        if (shouldIntercept()) {
            return;
        }

        // entered is a flag, not a count: after two enter calls, one exit calls the collector's
        // exit once and a second exit does nothing.
        if (entered)
        {
            RuntimeCollectManager.getInst().exit();
            entered = false;
        }
    }
}
