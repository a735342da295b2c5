/*
 * Vendor checks keyed on PermissionIntentHelper.manufacturer, tested against two fixed name sets
 * and, in one check, against the API level.
 */
package meltefen;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionVendorHelper {

    public static String[] whiteListVendors = {
        "XIAOMI",
        "meizu"
    };
    public static Set<String> whiteListVendorSet = new HashSet<>(Arrays.asList(whiteListVendors));

    public static String[] permissionBugVendors = {
        "XIAOMI",
        "meizu",
        "OPPO"
    };
    public static Set<String> permissionBugVendorSet = new HashSet(Arrays.asList(permissionBugVendors));

    /**
     * True only when all three hold: the vendor is in the bug set, the flag is true, and the API
     * level is 21 or 22. For example, OPPO on API 22 with true gives true, and the same call on
     * API 23 gives false.
     */
    public static boolean needsSpecialPermission(boolean z) {
        return permissionBugVendorSet.contains(PermissionIntentHelper.manufacturer) && z && isSdk21To22();
    }

    /**
     * Set lookup is case-sensitive, so "Xiaomi" does not match "XIAOMI".
     */
    public static boolean isSpecialVendor() {
        return whiteListVendorSet.contains(PermissionIntentHelper.manufacturer);
    }

    public static boolean isSdk21To22() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
