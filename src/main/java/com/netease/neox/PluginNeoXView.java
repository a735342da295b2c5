/*
 * Keeps the screen awake from onCreate on, and hides the status and navigation bars each time the
 * window gains focus.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Plugin "neoxview": keeps the engine's full-screen view on while the game runs.
 */
public class PluginNeoXView extends PluginBase {
	@Override
	public String getName() {
		return "neoxview";
	}

	@Override
	public void onCreate(Activity activity, Bundle instance) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		// Applied on every regain of focus rather than once, so the bars are hidden again after
		// the window was covered.
		if (hasFocus) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
