/*
 * Builds an explicit intent for the permission detail screen of the com.iqoo.secure app. It passes
 * this app's package name in the "packagename" extra so that screen opens on this app.
 */
package meltefen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * The vivo permission manager's page for this package.
 */
public class VivoPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public VivoPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent();
        intent.putExtra("packagename", activity.getPackageName());
        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        return intent;
    }
}
