/*
 * Runs a runtime-permission flow for the permission items in PermissionParams and reports the
 * outcome to the params callback. onCreate asks for a single item through a rationale dialog, or
 * requests two or more items from the system at once. Every system result re-enters
 * checkPermissions, which finds the still-denied items and, by each item's action code, prompts
 * again, finishes with an error or finishes through finishWithCancel. shownPermissions records
 * which items have had a dialog, and checkPermissions only prompts items not yet in it. When the
 * user is sent to app settings, a TimedGate is kept in permissionCallback and driven by
 * onFocusChanged, onResume and onLoaded.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.PermissionParams;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionActivity2 extends BaseController2 {

    /**
     * Permission names that showPermissionDialog has already prompted for. Once a name is here, an
     * action-1 item fails instead of prompting again, and an action-3 item is skipped.
     */
    private final ArrayList<String> shownPermissions = new ArrayList<String>();
    /**
     * Pending settings round-trip. It stays null until the user accepts a dialog shown without
     * rationale, and its onFire re-runs checkPermissions.
     */
    private UiUtils.TimedGate<String> permissionCallback;

    public PermissionActivity2(FragmentActivity activity) {
        super(activity);
        SdkSupportUtils.applyLoginTheme(activity);
    }

    /**
     * Scans the items in order, skipping granted ones and joining the short labels of denied ones
     * with newlines for the warning. An action-1 item ends the scan: it is chosen if it has not
     * been shown, otherwise the flow fails on it. An action-4 item is saved and fails at once. For
     * action-3 items, only the first unshown one is remembered and the scan goes on, so a later
     * action-1 item replaces it. Example: A(action 3, denied, unshown) then B(action 1, denied,
     * unshown) ends with B chosen.
     */
    private void checkPermissions() {
        StringBuffer deniedPermissions = new StringBuffer();
        PermissionUtils.PermissionItem permissionItem = null;
        for (PermissionUtils.PermissionItem item : ((PermissionParams) params).permissions) {
            boolean granted = PermissionUtils.hasPermission(activity, item.permission);
            if (granted) {
                continue;
            }
            String label = PluginHelper.getString(activity, item.shortMessageRes);
            if (deniedPermissions.length() > 0) {
                deniedPermissions.append("\n");
            }
            deniedPermissions.append(label);
            if (1 == item.action) {
                if (!isPermissionShown(item.permission)) {
                    permissionItem = item;
                    break;
                }
                finishWithError(item);
                return;
            }
            if (3 == item.action) {
                if (permissionItem == null && !isPermissionShown(item.permission)) {
                    permissionItem = item;
                }
                continue;
            }
            if (4 == item.action) {
                // Saved before failing so that handleForbiddenPermission recognises this
                // permission on a later single-item run.
                saveDeniedPermission(item.permission);
                finishWithError(item);
                return;
            }
        }

        // Nothing is left to prompt: either everything is granted, or each denied item was an
        // already-shown action-3 item or had another action code. The labels are shown
        // (showWarning ignores an empty string), and the flow ends through finishWithCancel, which
        // calls onGranted.
        if (null == permissionItem) {
            showWarning(deniedPermissions.toString());
            finishWithCancel();
        } else {
            if (1 == permissionItem.action) {
                final PermissionUtils.PermissionItem item = permissionItem;
                showPermissionDialog(permissionItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithError(item);
                    }
                });
            } else if (3 == permissionItem.action) {
                // Cancelling here re-runs the scan. This item is now in shownPermissions, so the
                // scan moves to the next unshown action-3 item or ends.
                showPermissionDialog(permissionItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                });
            }

        }
    }

    /**
     * Marks the item as shown first, so the rescans triggered by its buttons never pick it again.
     * When shouldShowRequestPermissionRationale is true, the positive button re-requests through
     * the system. When it is false, or the check threw, the positive button opens app settings
     * through a TimedGate.
     */
    private void showPermissionDialog(PermissionUtils.PermissionItem permissionItem, final DialogInterface.OnClickListener cancelListener) {
        shownPermissions.add(permissionItem.permission);

        boolean shouldShowRationale = false;
        // Any Throwable is only logged and leaves the flag false, so the user is routed to
        // settings.
        try {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissionItem.permission);
        } catch (Throwable t) {
            Logger2.log(t);
        }

        final PermissionUtils.PermissionItem item = permissionItem;
        final boolean rationale = shouldShowRationale;
        getToaster().createDialog(
                PluginHelper.getString(this.activity, permissionItem.messageRes),
                PluginHelper.getString(this.activity, shouldShowRationale ? R.string.netease_mpay__ok : R.string.netease_mpay__goto_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rationale) {
                            requestPermissions(new String[]{item.permission});
                        } else {

                            // shouldDelay returns what openAppSettings reports, and onFire re-runs
                            // the scan once the gate fires.
                            permissionCallback = new UiUtils.TimedGate<String>() {
                                @Override
                                public boolean shouldDelay(String data) {
                                    return UiUtils.openAppSettings(activity);
                                }

                                @Override
                                public void onFire() {
                                    checkPermissions();
                                }
                            };
                            permissionCallback.start(item.permission);
                        }
                    }
                },
                PluginHelper.getString(this.activity, R.string.netease_mpay__cancel),
                cancelListener,
                false
        );
    }

    /**
     * Always uses request code 1, because onRequestPermissionsResult ignores the code. If the
     * request throws, every permission is reported as PERMISSION_DENIED to the activity's
     * onRequestPermissionsResult, so the flow still gets a result.
     */
    private void requestPermissions(String[] permissions) {
        try {
            ActivityCompat.requestPermissions(this.activity, permissions, 1);
            Logger2.log("Permission: " + Arrays.toString(permissions));
        } catch (Throwable t) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            this.activity.onRequestPermissionsResult(1, permissions, grantResults);
            Logger2.log(t);
        }
    }

    /**
     * Reached only from onCreate with exactly one item. A recorded action-4 permission goes
     * through handleForbiddenPermission instead. Otherwise OK requests the permission and Cancel
     * fails with the item. A non-cancelable item gets null text and a null listener for the
     * negative button.
     */
    private void showPermissionRationale(final String[] permissions, final PermissionUtils.PermissionItem item) {
        if (handleForbiddenPermission(item)) {
            return;
        }

        boolean cancelable = item.cancelable;
        String positiveButton = PluginHelper.getString(this.activity, R.string.netease_mpay__ok);
        String negativeButton = PluginHelper.getString(this.activity, R.string.netease_mpay__cancel);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(permissions);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithError(item);
            }
        };
        if (!cancelable) {
            negativeButton = null;
            negativeListener = null;
        }

        getToaster().createDialog(
                PluginHelper.getString(this.activity, item.messageRes),
                positiveButton,
                positiveListener,
                negativeButton,
                negativeListener,
                false
        );
    }

    /**
     * Returns true after showing the prompt dialog when an action-4 permission was saved earlier
     * by saveDeniedPermission. Cancelling that dialog fails with the item. Returns false for every
     * other item, leaving it to the rationale dialog.
     */
    private boolean handleForbiddenPermission(final PermissionUtils.PermissionItem item) {
        if (4 == item.action && isPermissionRecorded(item.permission)) {
            showPermissionDialog(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithError(item);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Opens a new AccountStore for the game id on each call and looks the permission up in the
     * filter config that saveDeniedPermission writes.
     */
    private boolean isPermissionRecorded(String permission) {
        return new AccountStore(this.activity, ((PermissionParams) this.params).getGameId())
                .getConfigStore().getFilterConfig().containsAllowed(permission);
    }

    /**
     * Finishes the activity, then reports through onGranted. Both params and callback are
     * null-checked.
     */
    private void finishWithCancel() {
        this.activity.finish();
        if (null != this.params && null != ((PermissionParams) this.params).callback) {
            ((PermissionParams) this.params).callback.onGranted();
        }
    }

    /**
     * The same short message is shown as a warning and passed to onDenied after the activity
     * finishes.
     */
    private void finishWithError(PermissionUtils.PermissionItem item) {
        String msg = PluginHelper.getString(this.activity, item.shortMessageRes);
        showWarning(msg);
        this.activity.finish();
        if (null != this.params && null != ((PermissionParams) this.params).callback) {
            ((PermissionParams) this.params).callback.onDenied(msg);
        }
    }

    /**
     * Adds the permission to the filter config's allowed list and saves the whole config back
     * under the game id.
     */
    private void saveDeniedPermission(String permission) {
        AccountStore store = new AccountStore(this.activity, ((PermissionParams) this.params).getGameId());
        FilterConfig config = store.getConfigStore().getFilterConfig();
        config.addAllowed(permission);
        store.getConfigStore().saveFilterConfig(config);
    }

    private boolean isPermissionShown(String permission) {
        for (String item : this.shownPermissions) {
            if (TextUtils.equals(permission, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when warnings are disabled or the text is empty. In landscape the offset is the
     * larger of the status bar height and the landscape dimension. For example, an 80px status bar
     * against a 60px dimension gives 80.
     */
    private void showWarning(String msg) {
        if (!((PermissionParams) this.params).warningEnabled || TextUtils.isEmpty(msg)) {
            return;
        }
        int horizontalOffset;
        if (UiUtils.isLandscape(this.activity)) {
            horizontalOffset = Math.max(
                    UiUtils.getStatusBarHeight(this.activity, 0),
                    this.activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_landscape));
        } else {
            horizontalOffset = this.activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_portrait);
        }
        getToaster().showAlerter(msg, 0, horizontalOffset);
    }

    protected PermissionParams parseIntent(Intent intent) {
        return new PermissionParams(intent);
    }

    /**
     * The request code and grant values are only logged. Any result leads to a full re-scan, which
     * checks each permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger2.log("Permission: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        this.checkPermissions();
    }

    /**
     * Without a callback there is no one to report to, so the activity just finishes. A null or
     * empty list finishes through finishWithCancel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionParams permissionParams = (PermissionParams) this.params;
        if (null == permissionParams.callback) {
            this.activity.finish();
            return;
        }
        if (null == permissionParams.permissions || permissionParams.permissions.size() < 1) {
            finishWithCancel();
            return;
        }

        int size = permissionParams.permissions.size();
        String[] permissions = new String[size];
        for (int i = 0; i < size; i++) {
            permissions[i] = permissionParams.permissions.get(i).permission;
        }

        // A single item gets the rationale dialog first. Several items are requested together with
        // no dialog.
        if (size == 1) {
            showPermissionRationale(permissions.clone(), permissionParams.permissions.get(0));
        } else {
            requestPermissions(permissions);
        }
    }

    /**
     * Forwards focus changes to the settings gate, but only once a gate has been created.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (null != permissionCallback) {
            permissionCallback.handleResult(hasFocus);
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    /**
     * Each resume tells a pending gate to finish, and onLoaded below cancels it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != permissionCallback) {
            permissionCallback.finish();
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (null != permissionCallback) {
            permissionCallback.cancel();
        }
    }

    /**
     * Receiver stored in PermissionParams.callback. onGranted comes from finishWithCancel, and
     * onDenied carries the short message from finishWithError.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied(String msg);
    }
}
