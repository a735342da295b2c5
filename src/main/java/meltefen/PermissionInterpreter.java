package meltefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * The floating-window permission on a ROM: whether it applies, whether it is granted and how to
 * ask for it. This base is the stock Android one (the overlay setting of API 23 and later).
 */
public class PermissionInterpreter {

    public boolean isSupported() {
        return true;
    }

    public boolean isPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the overlay setting of this app; component is the activity or fragment asking. */
    public void requestPermission(Object component) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getContext(component).getPackageName()));
        startForResult(component, intent, 1);
    }

    public static Context getContext(Object component) {
        if (component instanceof Fragment) {
            return ((Fragment) component).getActivity();
        }
        return component instanceof Context ? (Context) component : AppContextHolder.getContext();
    }

    public static void startForResult(Object component, Intent intent, int requestCode) {
        if (component instanceof Activity) {
            ((Activity) component).startActivityForResult(intent, requestCode);
        } else if (component instanceof Fragment) {
            ((Fragment) component).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext(component).startActivity(intent);
        }
    }

    public static boolean isIntentAvailable(Intent intent, Context context) {
        return intent != null && context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
}
