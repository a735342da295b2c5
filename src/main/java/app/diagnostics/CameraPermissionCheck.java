/*
 * Health check that reports a permission ErrorInfo with code FC8812 to the given WarningSink when
 * the app's manifest does not request the CAMERA permission. It looks at declared permissions
 * only, not at whether the user has granted them.
 */
package app.diagnostics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *             判断app中是否声明了相机权限
 */
public class CameraPermissionCheck implements HealthCheck {

    private Context context;

    public CameraPermissionCheck(Context context){
        this.context = context;
    }

    @Override
    public void check(WarningSink sink) {
        if (!hasCameraPermission(context)) {
            ErrorInfo info = new ErrorInfo();
            info.type = "permission";//权限错误
            info.code = "FC8812";
            info.title = "相机权限配置异常";
            info.message = "AndroidManifest.xml需配置相机权限";
            sink.report(info);
        }
    }


    /**
     * 是否拥有 mainfest文件中声明的相机权限
     */
    private boolean hasCameraPermission(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] perms = info.requestedPermissions;
            // A null or empty list of requested permissions falls through to false, so the error
            // is reported.
            if (perms != null && perms.length > 0) {
                //最基本的校验，就是看声明中是否申请了权限
                for (String permName : perms) {
                    if (permName.equals(Manifest.permission.CAMERA)) {
                        return true;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the permission is treated as present, so nothing is
            // reported.
            return true;
        }
        return false;
    }

}
