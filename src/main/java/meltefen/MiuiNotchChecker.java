/*
 * Reports whether the device marks a screen notch by reading the system property ro.miui.notch,
 * and keeps a static table of two-number sizes keyed by string.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MiuiNotchChecker extends CachedBooleanCondition {
    @Override
    public boolean computeEnabled() {
        boolean isNotched = false;
        try {
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            final Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // SystemProperties is a hidden platform class, so it is reached by reflection; only a
            // value of 1 counts, while the default 0 or any failure gives false.
            isNotched = ((Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0)).intValue() == 1;
        } catch (Exception e) {
            CLog.i("NotchInfo", "findNotch Exception", e);
        }
        return isNotched;
    }

    public static final Map<String, int[]> notchSizes = new HashMap<>();

    static {
        notchSizes.put("dipper", createSize(560, 89));
        notchSizes.put("ursa", createSize(560, 89));
        notchSizes.put("sirius", createSize(540, 85));
        notchSizes.put("equuleus", createSize(560, 89));

        notchSizes.put("platina", createSize(296, 82));
        notchSizes.put("beryllium", createSize(588, 86));
        notchSizes.put("sakura", createSize(352, 89));
    }

    /**
     * Packs w and h into a new array, {w, h}.
     */
    public static int[] createSize(int w, int h) {
        return new int[]{w, h};
    }
}
