/*
 * Tracks a fixed pool of stub slots per mode and which target class occupies which slot.
 * getTargetClass returns the slot already bound to a target, or claims the first free one. It then
 * asks the subclass's getComponentClass for the stub name for that index and writes the name into
 * the slot. removeRelativeTag empties the slot and drops the binding. An empty slot means free.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

public abstract class ComponentProvider {
    private final String TAG = "ComponentProvider";
    protected final int SIZE = 5;
    /**
     * Maps each mode to its array of 5 slot names; an array is created on the first request for
     * its mode.
     */
    protected ArrayMap<String, String[]> tagMap = new ArrayMap<>();
    /**
     * Maps each target class name to the slot it holds.
     */
    protected ArrayMap<String, RelativeIndexFlag> relativeTagMap = new ArrayMap<>();

    /**
     * Points at one cell of a mode's slot array, sharing the array by reference, so writes through
     * it also change tagMap.
     */
    public static class RelativeIndexFlag {
        public int index;
        public String[] stubClass;

        public RelativeIndexFlag(int index, String[] stubClass) {
            this.index = index;
            this.stubClass = stubClass;
        }
    }

    public abstract String getComponentClass(String mode, int index);

    /**
     * Returns the first empty slot for the mode and binds targetClass to it; it returns null when
     * all 5 are taken. The slot stays empty until the caller fills it.
     */
    public RelativeIndexFlag getIndexFlag(String mode, String targetClass) {
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(targetClass)) {
            return null;
        }
        String[] slots = this.tagMap.get(mode);
        if (slots == null) {
            slots = new String[SIZE];
            this.tagMap.put(mode, slots);
        }
        for (int i = 0; i < slots.length; i++) {
            if (TextUtils.isEmpty(slots[i])) {
                RelativeIndexFlag relativeIndexFlag = new RelativeIndexFlag(i, slots);
                // The binding is recorded before the slot is filled. The caller must fill the slot
                // before the next request for the same mode, or that request gets the same index.
                this.relativeTagMap.put(targetClass, relativeIndexFlag);
                return relativeIndexFlag;
            }
        }
        return null;
    }

    public String getTargetClass(String mode, String targetClass) {
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(targetClass)) {
            return null;
        }
        RelativeIndexFlag relativeIndexFlag = this.relativeTagMap.get(targetClass);
        // A target already bound to a filled slot gets its stub name again. Example: the first
        // call for A in singleTop claims index 0 and returns ...StubSingleTopActivity0; a second
        // call for A returns that name without claiming another slot.
        if (relativeIndexFlag != null && !TextUtils.isEmpty(relativeIndexFlag.stubClass[relativeIndexFlag.index])) {
            return relativeIndexFlag.stubClass[relativeIndexFlag.index];
        }
        RelativeIndexFlag indexFlag = getIndexFlag(mode, targetClass);
        // Returns null when the mode's 5 slots are all occupied.
        if (indexFlag == null) {
            return null;
        }
        LogUtil.i("ComponentProvider", "index " + indexFlag.index);
        String componentClass = getComponentClass(mode, indexFlag.index);
        // Filling the slot marks it taken. In standard mode every slot gets the same unnumbered
        // name, yet each one still counts toward the 5.
        indexFlag.stubClass[indexFlag.index] = componentClass;
        return componentClass;
    }

    public void removeRelativeTag(String targetClass) {
        RelativeIndexFlag relativeIndexFlag = this.relativeTagMap.get(targetClass);
        if (relativeIndexFlag != null) {
            // The empty string frees the slot for getIndexFlag. Unknown targets are ignored.
            relativeIndexFlag.stubClass[relativeIndexFlag.index] = "";
            this.relativeTagMap.remove(targetClass);
        }
    }
}
