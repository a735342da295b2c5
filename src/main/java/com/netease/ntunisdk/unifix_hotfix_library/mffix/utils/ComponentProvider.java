package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

/**
 * Hands out stub slots per launch mode and remembers which target class occupies which slot.
 */
public abstract class ComponentProvider {
    private final String TAG = "ComponentProvider";
    /**
     * The pool size is fixed at 5 slots per mode, fewer than the 8 stubs declared for each indexed
     * mode.
     */
    protected final int SIZE = 5;
    protected ArrayMap<String, String[]> tagMap = new ArrayMap<>();
    protected ArrayMap<String, RelativeIndexFlag> relativeTagMap = new ArrayMap<>();

    public static class RelativeIndexFlag {
        public int index;
        public String[] stubClass;

        public RelativeIndexFlag(int i, String[] strArr) {
            this.index = i;
            this.stubClass = strArr;
        }
    }

    public abstract String getComponentClass(String str, int i);

    /**
     * Returns the first empty slot for mode str and binds target str2 to it; it returns null when
     * all 5 are taken. The slot stays empty until the caller fills it.
     */
    public RelativeIndexFlag getIndexFlag(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return null;
        }
        String[] strArr = this.tagMap.get(str);
        if (strArr == null) {
            strArr = new String[5];
            this.tagMap.put(str, strArr);
        }
        for (int i = 0; i < strArr.length; i++) {
            if (TextUtils.isEmpty(strArr[i])) {
                RelativeIndexFlag relativeIndexFlag = new RelativeIndexFlag(i, strArr);
                this.relativeTagMap.put(str2, relativeIndexFlag);
                return relativeIndexFlag;
            }
        }
        return null;
    }

    public String getTargetClass(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return null;
        }
        RelativeIndexFlag relativeIndexFlag = this.relativeTagMap.get(str2);
        // The same target reuses its slot while that slot still holds a class name.
        if (relativeIndexFlag != null && !TextUtils.isEmpty(relativeIndexFlag.stubClass[relativeIndexFlag.index])) {
            return relativeIndexFlag.stubClass[relativeIndexFlag.index];
        }
        RelativeIndexFlag indexFlag = getIndexFlag(str, str2);
        // Returns null when the mode's 5 slots are all occupied.
        if (indexFlag == null) {
            return null;
        }
        LogUtil.i("ComponentProvider", "index " + indexFlag.index);
        String componentClass = getComponentClass(str, indexFlag.index);
        indexFlag.stubClass[indexFlag.index] = componentClass;
        return componentClass;
    }

    /**
     * Clearing the array entry frees the slot for getIndexFlag, because the array is shared with
     * tagMap.
     */
    public void removeRelativeTag(String str) {
        RelativeIndexFlag relativeIndexFlag = this.relativeTagMap.get(str);
        if (relativeIndexFlag != null) {
            relativeIndexFlag.stubClass[relativeIndexFlag.index] = "";
            this.relativeTagMap.remove(str);
        }
    }
}
