/*
 * Handles the overlay-permission check and request on devices where ResourceHelper.isMeizu() is
 * true. The request first tries the vendor security app, then the platform overlay settings
 * screen, and finally shows a toast.
 */
package meltefen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Field;

public class MeizuInterpreter extends PermissionInterpreter {

    public MeizuInterpreter() {
    }

    @Override
    public boolean isSupported() {
        return ResourceHelper.isMeizu();
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // On API 19 through 22 the result comes from an app-op check with op 24. On other levels
        // the base class decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M?CcUtils.checkAppOp(context, 24):super.isPermissionGranted(context);
    }

    @Override
    public void requestPermission(Object component) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", AppContextHolder.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception, for example when the vendor activity is missing, falls through to the
            // generic settings screen below.
            startForResult(component, intent, 1);
        }catch (Exception e){
            try {
                // The action name is read by reflection, so an SDK that lacks the field throws
                // here and reaches the toast fallback instead of failing to link.
                Field f = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(f.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + AppContextHolder.getPackageName()));
                startForResult(component,intent,1);
            }catch (Exception e2){
                //如果直接跳转失败则用toast提示用户
                ToastUtil2.showText(AppContextHolder.getContext(),"进入设置页面失败，请手动设置",Toast.LENGTH_LONG);
                CLog.e("MeizuInterpreter",e2);
            }
        }
    }
}
