/*
 * SdkMgr.init runs in onCreate before any channel sees the activity. Every later handler asks
 * SdkMgr.all() for the channels again instead of keeping its own list.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * Plugin "unisdk": starts unisdk with the game's activity (its channels and the config's props)
 * and hands the activity's lifecycle to every channel. The game then reaches it through
 * SdkMgr.getInst().
 */
public class PluginUniSDK extends PluginBase {
	@Override
	public String getName() {
		return "unisdk";
	}

	@Override
	public void onCreate(Activity activity, Bundle instance) {
		SdkMgr.init(activity);
		// The saved-state bundle, null on a fresh start, goes to each channel unchanged.
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnCreate(instance);
	}

	@Override
	public void onStart(Activity activity) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnStart();
	}

	@Override
	public void onRestart(Activity activity) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnRestart();
	}

	@Override
	public void onResume(Activity activity) {
		// Resume and pause go through the single SdkMgr instance instead of the per-channel loop
		// the other handlers use.
		SdkMgr.getInst().handleOnResume();
	}

	@Override
	public void onPause(Activity activity) {
		SdkMgr.getInst().handleOnPause();
	}

	@Override
	public void onStop(Activity activity) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnStop();
	}

	@Override
	public void onDestroy(Activity activity) {
		// Activity destruction is mapped to each channel's exit.
		for (SdkBase sdk : SdkMgr.all()) sdk.exit();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnWindowFocusChanged(hasFocus);
	}

	/**
	 * Configuration changes, saved state, back presses and permission results are not passed on;
	 * they keep PluginBase's empty handlers.
	 */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		for (SdkBase sdk : SdkMgr.all()) sdk.sdkOnNewIntent(intent);
	}
}
