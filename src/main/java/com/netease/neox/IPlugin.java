package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A NeoX plugin: it gets every lifecycle call of the NeoXClient activity and is looked up by the
 * engine through its name.
 */
public interface IPlugin {
	String getName();

	void onCreate(Activity activity, Bundle instance);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(Activity activity, boolean hasFocus);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onNewIntent(Activity activity, Intent intent);

	void onSaveInstanceState(Activity activity, Bundle state);

	void onBackPressed(Activity activity);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
