/*
 * Asks the Huawei HwNotchSizeUtil class, found by reflection, whether the screen has a notch; on
 * any failure it logs and returns the inherited enabled value.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

public class HuaweiNotchChecker extends CachedBooleanCondition {
    @Override
    public boolean computeEnabled() {
        try {
            Class<?> hwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (boolean) hwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(hwNotchSizeUtil);
        } catch (Exception ex) {
            CLog.i("NotchInfo", "hasNotchInScreen Exception", ex);
        }
        return enabled;
    }
}
