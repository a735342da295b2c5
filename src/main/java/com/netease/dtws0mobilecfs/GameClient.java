package com.netease.dtws0mobilecfs;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCamcapture;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginManager;
import com.netease.neox.PluginMedia;
import com.netease.neox.PluginMelteFen;
import com.netease.neox.PluginNGPush;
import com.netease.neox.PluginUniSDK;

import java.io.File;

/**
 * The game's main screen and launcher: the NeoX engine activity with the plugins the engine looks
 * up by name (unisdk among them, started with this activity), and the helpers the engine calls on it.
 */
public class GameClient extends NeoXClient {
	@Override
	public void onCreate(Bundle instance) {
		// An engine library updated into files/neox_lib_new is loaded in place of the installed
		// one; the hook must be in before NativeActivity looks the library up.
		if (new File(getFilesDir(), "neox_lib_new").isDirectory()) {
			try {
				FakePackageManagerForNative.hookPMS(this);
			} catch (Throwable e) {
				Log.e("GameClient", "hookPMS failed", e);
			}
		}
		super.onCreate(instance);
	}

	@Override
	protected void initPlugins(PluginManager mgr) {
		super.initPlugins(mgr);
		mgr.register(new PluginCrashHunter());
		mgr.register(new PluginMedia());
		mgr.register(new PluginCamcapture());
		mgr.register(new PluginMelteFen());
		mgr.register(new PluginNGPush());
		mgr.register(new PluginUniSDK());
	}

	public void startDctool(String config) {
		new Dctool(this).startDctool(config);
	}

	/**
	 * The safe area of a display cutout, or -1 for each side while the window has no insets yet.
	 */
	CutOutInfo getCutOutInfo() {
		CutOutInfo info = new CutOutInfo();
		WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
		if (Build.VERSION.SDK_INT >= 28 && insets != null) {
			DisplayCutout cutout = insets.getDisplayCutout();
			info.mIsCutOut = cutout != null;
			info.mSafeAreaLeft = cutout != null ? cutout.getSafeInsetLeft() : 0;
			info.mSafeAreaRight = cutout != null ? cutout.getSafeInsetRight() : 0;
			info.mSafeAreaTop = cutout != null ? cutout.getSafeInsetTop() : 0;
			info.mSafeAreaBottom = cutout != null ? cutout.getSafeInsetBottom() : 0;
		}
		return info;
	}
}
