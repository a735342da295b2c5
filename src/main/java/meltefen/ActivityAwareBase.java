/*
 * Keeps the Activity given at construction and returns it from getActivity, inheriting
 * PermissionRequest2 and implementing ComposedListener.
 */
package meltefen;

import android.app.Activity;

public class ActivityAwareBase extends PermissionRequest2 implements ComposedListener {

    public final Activity activity;

    public ActivityAwareBase(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

}
