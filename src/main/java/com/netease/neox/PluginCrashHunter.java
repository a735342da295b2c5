package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.neox.crashhunter.R;

/**
 * Plugin "crashhunter": starts the crash SDK with the project settings and lets a listener add
 * files to the dump of the last crash before it is posted.
 */
public class PluginCrashHunter extends PluginBase {
	public interface IPrePostListener {
		void onPrePost(Activity activity, String dumpDir, boolean lastCrash);
	}

	private final IPrePostListener m_listener = new PrePostCallback();

	@Override
	public String getName() {
		return "crashhunter";
	}

	@Override
	public void onCreate(final Activity activity, Bundle instance) {
		NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();
		kit.init(activity);
		kit.setParam("appkey", activity.getString(R.string.nxcrashhunter_appkey));
		kit.setParam("project", activity.getString(R.string.nxcrashhunter_project));
		kit.setParam("engine_version", activity.getString(R.string.nxcrashhunter_engine_version));
		kit.setParam("so", activity.getString(R.string.nxcrashhunter_so));
		kit.setParam("upload_url", activity.getString(R.string.nxcrashhunter_upload_url));
		kit.setPrePostCallback(new NTCrashHunterKit.PrePostCallback() {
			@Override
			public void onPrePost(String dumpDir, boolean lastCrash) {
				if (m_listener != null) {
					m_listener.onPrePost(activity, dumpDir, lastCrash);
				}
			}
		});
		if (!activity.getResources().getBoolean(R.bool.nxcrashhunter_delay_start)) {
			kit.startHuntingCrash();
		}
	}

	@Override
	public void onResume(Activity activity) {
		// with delay_start the SDK starts once the game is on screen
		NTCrashHunterKit.sharedKit().startHuntingCrash();
	}
}
