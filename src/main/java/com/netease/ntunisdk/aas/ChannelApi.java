package com.netease.ntunisdk.aas;

/**
 * An interface for platform service channels.
 */
public interface ChannelApi {

}
