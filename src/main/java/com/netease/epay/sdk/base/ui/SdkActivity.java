package com.netease.epay.sdk.base.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Base of the SDK's screens: joins the SDK's screen stack and hands creation to
 * onCreateSdkActivity.
 */
public abstract class SdkActivity extends FragmentActivity {
    /** The screen is not in front (stopped); results then wait for its return. */
    protected boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().push(this);
        onCreateSdkActivity(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isBackground = false;
    }

    @Override
    protected void onStop() {
        isBackground = true;
        super.onStop();
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    /** Whether the page draws under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** The title bar's back button. */
    public void back(View v) {
        onBackPressed();
    }

    /**
     * Tells the user why the page needs the permissions; on the right button the system asks for
     * them and the answer comes to onSDKPermissionGranted/Denied, the left button cancels.
     */
    protected void requestSDKPermission(final int requestCode, final String... permissions) {
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return getSDKPermissionDesc(getPermissionWarmingInfo());
            }

            @Override
            public String getLeft() {
                return getSDKPermissionDescLeftBtn();
            }

            @Override
            public String getRight() {
                return getSDKPermissionDescRightBtn();
            }

            @Override
            public void leftClick() {
                onSDKPermissionCanceled();
            }

            @Override
            public void rightClick() {
                ActivityCompat.requestPermissions(SdkActivity.this, permissions, requestCode);
            }
        }), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onSDKPermissionGranted(requestCode);
        } else {
            onSDKPermissionDenied(requestCode, getPermissionWarmingInfo());
        }
    }

    protected void onSDKPermissionGranted(int requestCode) {
    }

    protected void onSDKPermissionDenied(int requestCode, String permissionDesc) {
    }

    protected void onSDKPermissionCanceled() {
    }

    /** What the permission is for, as the page tells the user. */
    protected String getPermissionWarmingInfo() {
        return null;
    }

    protected String getSDKPermissionDesc(String permissionDesc) {
        return permissionDesc;
    }

    protected String getSDKPermissionDescLeftBtn() {
        return "取消";
    }

    protected String getSDKPermissionDescRightBtn() {
        return "去授权";
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
