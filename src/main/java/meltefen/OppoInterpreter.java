/*
 * Handles the overlay permission on OPPO devices. Below API 23 it opens the ColorOS
 * floating-window list when that activity resolves. From API 23 on it uses the base-class request.
 * Every failure path ends in openOppoSafeCenter, which launches the phone-manager app with a toast
 * that tells the user where to tap.
 */
package meltefen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public class OppoInterpreter extends PermissionInterpreter {

    public OppoInterpreter() {
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // API 19 through 22 use the app-op check with op 24. Other levels defer to the base class.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M?CcUtils.checkAppOp(context, 24):super.isPermissionGranted(context);
    }

    @Override
    public boolean isSupported() {
        return ResourceHelper.isManufacturer("OPPO");
    }

    @Override
    public void requestPermission(Object component) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            // The availability check keeps an unresolvable intent from being started. If the
            // activity resolves but starting it still throws, the same fallback is used.
            if(PermissionInterpreter.isIntentAvailable(intent,getContext(component))) {
                try {
                    startForResult(component, intent, 1);
                } catch (Exception ex) {
                    openOppoSafeCenter(component);
                }
            }else {
                openOppoSafeCenter(component);
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                // Any exception from the base-class request falls back to the phone-manager app.
                super.requestPermission(component);
            }catch (Exception e){
                openOppoSafeCenter(component);
            }
        }



    }

    public final void openOppoSafeCenter(Object component) {

        // The launch intent for com.coloros.safecenter is tried first. When it is null,
        // com.color.safecenter is used, and its toast describes a different menu path.
        Intent intent = getContext(component).getPackageManager().getLaunchIntentForPackage("com.coloros.safecenter");
        if(intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ToastUtil2.showText(getContext(component), "在手机管家中，点击权限隐私>悬浮窗管理>选中应用>打开悬浮窗权限", Toast.LENGTH_LONG);
            startForResult(component,intent,1);
        }else {
            intent = getContext(component).getPackageManager().getLaunchIntentForPackage("com.color.safecenter");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ToastUtil2.showText(getContext(component),"在手机管家中，点击权限隐私>权限管理>打开应用悬浮窗权限",Toast.LENGTH_LONG);
            startForResult(component,intent,1);
        }
    }
}
