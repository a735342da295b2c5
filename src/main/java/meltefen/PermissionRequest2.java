package meltefen;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * One runtime permission request of the permission screen. Its first request code is the index of
 * the permission (array_permission) and the code the system answers under; the request waits in
 * {@link #requests} until that answer comes.
 */
public abstract class PermissionRequest2 implements ChainListener {

    public static final Map<String, ChainListener> requests = new HashMap<>();

    public String[] permissions;
    public int[] requestCodes;
    public boolean isAppStart;
    public boolean directRequest;
    public int cancelCount;
    public CallbackTypes.StatusListener rationaleCallback;
    public CallbackTypes.BaseListener requestListener;
    public CallbackTypes.ActivityResultListener resultCallback;

    public abstract Activity getActivity();

    public int getCode() {
        return requestCodes[0];
    }

    /**
     * Asks the system for the permissions. Unless asked directly, permissions already held are
     * reported as granted at once, and a rationale the system wants shown is reported first.
     */
    public void request() {
        Activity activity = getActivity();
        requests.put(ResourceHelper.requestKey(activity, getCode()), this);
        if (!directRequest) {
            if (isGranted(activity)) {
                ResourceHelper.notifyRationaleGranted(this);
                return;
            }
            if (shouldShowRationale(activity) && rationaleCallback != null) {
                rationaleCallback.onFinished(getCode());
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, getCode());
    }

    public boolean isGranted(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean shouldShowRationale(Activity activity) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
