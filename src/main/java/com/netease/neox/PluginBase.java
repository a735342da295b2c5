/*
 * Implements every IPlugin lifecycle method as an empty body but leaves getName abstract. A
 * concrete plugin therefore still has to give the name PluginManager files it under.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Plugin with empty lifecycle handlers; a plugin overrides only the calls it needs.
 */
public abstract class PluginBase implements IPlugin {
	@Override public void onCreate(Activity activity, Bundle instance) { }

	@Override public void onStart(Activity activity) { }

	@Override public void onRestart(Activity activity) { }

	@Override public void onResume(Activity activity) { }

	@Override public void onPause(Activity activity) { }

	@Override public void onStop(Activity activity) { }

	@Override public void onDestroy(Activity activity) { }

	/**
	 * Results for request codes a plugin never started also reach it, since PluginManager hands
	 * every result to every plugin; this default ignores them.
	 */
	@Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

	@Override public void onWindowFocusChanged(Activity activity, boolean hasFocus) { }

	@Override public void onConfigurationChanged(Activity activity, Configuration newConfig) { }

	@Override public void onNewIntent(Activity activity, Intent intent) { }

	@Override public void onSaveInstanceState(Activity activity, Bundle state) { }

	@Override public void onBackPressed(Activity activity) { }

	/**
	 * The only handler without an Activity, as IPlugin declares it.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
