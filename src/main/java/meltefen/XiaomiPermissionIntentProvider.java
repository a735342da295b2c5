/*
 * Builds an implicit intent with the miui.intent.action.APP_PERM_EDITOR action, naming this app in
 * "extra_pkgname"; it opens only where some activity handles that action.
 */
package meltefen;

import android.app.Activity;
import android.content.Intent;

/**
 * The MIUI permission editor for this package.
 */
public class XiaomiPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public XiaomiPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        return intent;
    }
}
