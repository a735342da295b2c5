/*
 * Supplies auto-download settings and a speed strategy from an SdkConfig. The config is either
 * parsed with Gson from the built-in JSON default or passed in by the caller. getStrategy picks a
 * strategy id from the active network type, then looks that id up among the configured strategies.
 */
package com.telderex.download.strategy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmevex.common.utils.NetworkUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.SdkConfig;

import java.util.List;

/**
 * 下载策略： 预设内存默认配置，也可以从外部传入的方式
 *
 */
public class DefaultDownloadStrategy implements IDownloadStrategy {

    /**
     * The built-in config sets strategyID 2 and nonWifiStrategyID 3, both present in its strategy
     * array alongside id 1.
     */
    private static final String DEFAULT_CONFIG = "{\"DownloadInfo\":{\"autoDownload\":{\"downloadPopup\":0,\"naturalMin\":0,\"netType\":0,\"type\":1,\"waitSec\":30},\"downloadLimit\":{\"DeviceBlackList\":[\"MI\",\"vivo\"],\"RAM\":1024,\"ROM\":1024}},\"DownloadStrategy\":{\"nonWifiStrategyID\":3,\"strategy\":[{\"id\":1,\"label\":\"固定速率\",\"speed\":1},{\"c1\":800,\"factor1\":1.4,\"factor2\":1.9,\"factor3\":3,\"id\":2,\"initSpeed\":4000,\"label\":\"优先画质\",\"lossRate1\":0,\"lossRate2\":1,\"lossRate3\":5,\"minSpeed\":4000,\"minVideoQualitys\":{\"FPS\":60,\"resolution\":3,\"videoLevel\":2},\"p1\":0.8},{\"c1\":50,\"factor1\":1.3,\"factor2\":1.7,\"factor3\":3,\"id\":3,\"initSpeed\":0,\"label\":\"非WIFI下载\",\"minSpeed\":0,\"minVideoQualitys\":{\"FPS\":60,\"resolution\":3,\"videoLevel\":2},\"p1\":0.5}],\"strategyID\":2},\"StreamParams\":{\"AVC\":0,\"FPS\":60,\"cutout\":0,\"orientation\":2,\"resolution\":3,\"stream\":1,\"videoLevel\":2},\"VideoQuality\":{\"downVideoLevel\":1,\"enable\":false,\"videoLevel\":2}}";

    private final SdkConfig mSdkConfig;

    public DefaultDownloadStrategy() {
        // Each instance parses its own copy of the default config when it is constructed.
        this.mSdkConfig = new Gson().fromJson(DEFAULT_CONFIG, new TypeToken<SdkConfig>(){}.getType());
    }

    public DefaultDownloadStrategy(SdkConfig sdkConfig) {
        // A null config makes both getters return null.
        this.mSdkConfig = sdkConfig;
    }

    @Override
    public DownloadInfo.AutoDownload getAutoDownload() {
        if (null != mSdkConfig) {
            // A config without a DownloadInfo section throws NullPointerException here instead of
            // returning null.
            return mSdkConfig.getDownloadInfo().getAutoDownload();
        }
        return null;
    }

    @Override
    public DownloadStrategy.Strategy getStrategy() {
        if (null != mSdkConfig) {
            int speedId = mSdkConfig.getDownloadStrategy().getStrategyID();
            int noWifiSpeedId = mSdkConfig.getDownloadStrategy().getNonWifiStrategyID();
            // With the default config, active type 1 gives id 2; any other value, including no
            // network, gives id 3.
            int temSpeedId = NetworkUtil.getNetworkTypeActive(YiKeUtil.sContext) == 1
                    ? speedId : noWifiSpeedId;
            DownloadStrategy.Strategy[] list = mSdkConfig.getDownloadStrategy().getStrategy();
            // Returns the first strategy with a matching id, or null when none matches.
            for (DownloadStrategy.Strategy strategy : list) {
                if (strategy.getId() == temSpeedId) {
                    return strategy;
                }
            }
        }
        return null;
    }

}
