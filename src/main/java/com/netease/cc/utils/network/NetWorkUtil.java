/*
 * Declares netType, an enum of four connection kinds: wifi, CMNET, CMWAP and noneNet.
 */
package com.netease.cc.utils.network;

public class NetWorkUtil {

    public enum netType
    {
        wifi, 
        CMNET, 
        CMWAP, 
        noneNet
    }
}
