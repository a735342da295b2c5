package meltefen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The standard app-details settings page of this package, for vendors without their own screen.
 */
public class DefaultPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public DefaultPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
