/*
 * Declares four network type constants: wifi, CMNET, CMWAP and noneNet.
 */
package com.netease.cc.utils.network;

    public enum NetWorkUtil$netType
    {
        wifi, 
        CMNET, 
        CMWAP, 
        noneNet
    }
