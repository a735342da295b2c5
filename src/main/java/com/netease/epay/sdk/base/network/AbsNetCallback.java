package com.netease.epay.sdk.base.network;

import com.netease.epay.sdk.NetCallback;

/**
 * A NetCallback for the network package's own callers.
 */
public abstract class AbsNetCallback<T> extends NetCallback<T> {
}
