/*
 * Keeps registered plugins keyed by name in insertion order and passes each activity lifecycle
 * call to every one of them. Each call copies the plugin list under the lock and then calls the
 * plugins outside it. A plugin may therefore register another plugin during a lifecycle call
 * without breaking the loop, and the new plugin first hears the next call.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the plugins of a NeoXClient by name and hands each lifecycle call to all of them in the
 * order they were registered.
 */
public class PluginManager {
	/**
	 * Also serves as the lock for every access.
	 */
	private final Map<String, IPlugin> m_plugins = new LinkedHashMap<String, IPlugin>();

	/**
	 * A plugin registered under a name already taken replaces the earlier one.
	 */
	public void register(IPlugin plugin) {
		synchronized (m_plugins) {
			// Removing first moves a re-registered name to the end. Registering A, then B, then a
			// new A calls B before the new A; put alone would keep A's old slot.
			m_plugins.remove(plugin.getName());
			m_plugins.put(plugin.getName(), plugin);
		}
	}

	public IPlugin getPlugin(String name) {
		synchronized (m_plugins) {
			// Returns null for a name never registered.
			return m_plugins.get(name);
		}
	}

	private Iterable<IPlugin> plugins() {
		synchronized (m_plugins) {
			return new ArrayList<IPlugin>(m_plugins.values());
		}
	}

	public void onCreate(Activity activity, Bundle instance) {
		for (IPlugin p : plugins()) p.onCreate(activity, instance);
	}

	public void onStart(Activity activity) {
		for (IPlugin p : plugins()) p.onStart(activity);
	}

	public void onRestart(Activity activity) {
		for (IPlugin p : plugins()) p.onRestart(activity);
	}

	public void onResume(Activity activity) {
		for (IPlugin p : plugins()) p.onResume(activity);
	}

	public void onPause(Activity activity) {
		for (IPlugin p : plugins()) p.onPause(activity);
	}

	public void onStop(Activity activity) {
		for (IPlugin p : plugins()) p.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		// Plugins are not unregistered on destroy; they stay in the map.
		for (IPlugin p : plugins()) p.onDestroy(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (IPlugin p : plugins()) p.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		for (IPlugin p : plugins()) p.onWindowFocusChanged(activity, hasFocus);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for (IPlugin p : plugins()) p.onConfigurationChanged(activity, newConfig);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		for (IPlugin p : plugins()) p.onNewIntent(activity, intent);
	}

	public void onSaveInstanceState(Activity activity, Bundle state) {
		for (IPlugin p : plugins()) p.onSaveInstanceState(activity, state);
	}

	public void onBackPressed(Activity activity) {
		for (IPlugin p : plugins()) p.onBackPressed(activity);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (IPlugin p : plugins()) p.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
