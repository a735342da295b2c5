/*
 * Asks the platform class android.util.FtFeature, through reflection, whether the notch feature
 * flag is supported; devices without that class get false.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Method;

public class NotchFtFeatureChecker extends CachedBooleanCondition {
    private static final String FT_FEATURE_NAME = "android.util.FtFeature";
    private static final String FT_NOTCH_IN_SCREEN_METHOD = "isFeatureSupport";
    private static final int FLAG_NOTCH_IN_SCREEN = 0x00000020;

    @Override
    public boolean computeEnabled() {
        boolean ret = false;
        try {
            Class<?> featureClass = Class.forName(FT_FEATURE_NAME);
            Method method = featureClass.getMethod(FT_NOTCH_IN_SCREEN_METHOD, Integer.TYPE);
            // Any exception, such as a missing class or method or a null result being unboxed, is
            // logged and leaves ret false.
            ret = (Boolean) method.invoke(featureClass, FLAG_NOTCH_IN_SCREEN);
        } catch (Exception e) {
            CLog.i("NotchInfo", "hasNotchInScreen Exception", e);
        }
        return ret;
    }
}
