/*
 * Holds static plugin-wide state: the skin check descriptor built from skinHashes, a plugin
 * manager proxy looked up under the "Anti-Addiction" key, and a PluginHandler.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public final class AntiAddictionPlugin {
	private static final String[] skinHashes = {
			"ca095b86cafb6522b55f8526445c5898"
	};
	public static final SkinCheckInfo skinCheckInfo =
			new SkinCheckInfo(2L, "1.7.1", skinHashes, true);


	public static PluginManagerProxy getPluginManager() {
		return PluginManagerProxy.getInstance("Anti-Addiction");
	}

	/**
	 * Stays null until setPluginHandler is called.
	 */
	private static PluginHandler pluginHandler;

	public static void setPluginHandler(PluginHandler handler) {
		pluginHandler = handler;
	}

	public static PluginHandler getPluginHandler() {
		return pluginHandler;
	}
}
