// Stand-in for the Douyin open SDK (not on Maven Central): the game's client key at the Douyin open platform.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
