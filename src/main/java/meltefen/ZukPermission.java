/*
 * Permission interpreter that applies when ResourceHelper.isRom matches the ROM tag it passes. It
 * leaves the grant check to the base class and requests permission by opening this app's system
 * details screen.
 */
package meltefen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ZukPermission extends PermissionInterpreter {
    public ZukPermission() {
    }

    @Override
    public boolean isSupported() {
        return ResourceHelper.isRom("ZUK");
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return super.isPermissionGranted(context);
    }

    @Override
    public void requestPermission(Object target) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI points the settings screen at this app; request code 1 comes back
        // through the target's result handling.
        intent.setData(Uri.fromParts("package", getContext(target).getPackageName(), null));
        startForResult(target, intent, 1);
    }
}
