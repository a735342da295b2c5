/*
 * Three kinds of network change, plus a static test for WIFI that returns false for null.
 */
package com.netease.cc.utils.network;

/**
 * 网络状态变化类型
 * */
public enum NetworkChangeState
{
	WIFI, MOBILE, DISCONNECTED;
	
	public static boolean isWifi(NetworkChangeState state)
	{
		return state == WIFI;
	}
}
