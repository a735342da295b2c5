/*
 * Builds an explicit intent for the main screen of a fixed security-settings component on the
 * device. It passes the activity's package name as the "package" extra and starts the screen as a
 * new task.
 */
package meltefen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class SecurityAppSettingsIntent implements IntentFactory {

	public final Activity activity;

	public SecurityAppSettingsIntent(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Intent createIntent() throws Exception {
		Intent intent = new Intent();
		// Starting may throw if the component does not exist on the device.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("package", activity.getPackageName());
		ComponentName componentName = new ComponentName("com.iqoo.secure",
				"com.iqoo.secure.MainActivity");
		intent.setComponent(componentName);
		return intent;
	}
}
