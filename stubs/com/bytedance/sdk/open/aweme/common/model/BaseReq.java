// Stand-in for the Douyin open SDK (not on Maven Central): a request the Douyin app sends back to the game.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
