/*
 * Picks the CachedBooleanCondition implementation for the device and stores it in the static
 * permissionChecker field, which holds an AlwaysAllowedAction until initPermissionChecker runs. On
 * API 28 and above, a SharedFlagState is used whatever the maker. Below that, the manufacturer is
 * tested in the order Huawei, Oppo, Vivo, Xiaomi, with DefaultNotchChecker as the fallback.
 */
package meltefen;

import android.os.Build;

import com.netease.cc.common.log.CLog;

public class ManufacturerHelper {

    public static CachedBooleanCondition permissionChecker = new AlwaysAllowedAction();

    public static void initPermissionChecker() {
        CachedBooleanCondition notchChecker;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notchChecker = new SharedFlagState();
        } else {
            boolean isXiaomi = false;
            boolean isHuawei;
            try {
                // Matching is a lowercase substring test, so MANUFACTURER "HUAWEI" on API 26
                // selects HuaweiNotchChecker. An exception while reading is logged and counts as
                // no match.
                isHuawei = Build.MANUFACTURER.toLowerCase().contains("huawei");
            } catch (Exception e) {
                CLog.e("DeviceInfo", e);
                isHuawei = false;
            }
            if (isHuawei) {
                notchChecker = new HuaweiNotchChecker();
            } else {
                boolean isOppo;
                try {
                    isOppo = Build.MANUFACTURER.toLowerCase().contains("oppo");
                } catch (Exception e) {
                    CLog.e("DeviceInfo", e);
                    isOppo = false;
                }
                if (isOppo) {
                    notchChecker = new OppoHeteromorphismChecker();
                } else {
                    boolean isVivo;
                    try {
                        isVivo = Build.MANUFACTURER.toLowerCase().contains("vivo");
                    } catch (Exception e) {
                        CLog.e("DeviceInfo", e);
                        isVivo = false;
                    }
                    if (isVivo) {
                        notchChecker = new NotchFtFeatureChecker();
                    } else {
                        try {
                            isXiaomi = Build.MANUFACTURER.toLowerCase().contains("xiaomi");
                        } catch (Exception e) {
                            CLog.e("DeviceInfo", e);
                        }
                        notchChecker = isXiaomi ? new MiuiNotchChecker() : new DefaultNotchChecker();
                    }
                }
            }
        }

        // The field is replaced on every call, so calling again installs a fresh instance.
        permissionChecker = notchChecker;
    }
}
