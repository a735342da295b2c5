package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * All state is guarded by the class lock, so every instance shares one monitor. The cache starts
 * disabled, and while disabled both block methods return false and store nothing.
 */
class MethodCache {

    /**
     * Type of the cached call: -1 for none, 1002 for a realname form.
     */
    int cachedType = -1;
    boolean realnameFlag;
    String realnameInfo;

    boolean disabled = true;

    public final void clear(){
        AasLog.debug("enter clear in MethodCache");
        synchronized (MethodCache.class) {
            cachedType = -1;
            realnameFlag = false;
            realnameInfo = null;
        }
    }

    /**
     * Blocks the dialog call while the cache is enabled; caches it when nothing or only a realname form is cached.
     * @param checkType the dialog type
     * @return true to block current call, false otherwise
     */
    final boolean blockDialog(int checkType){
        AasLog.debug("enter blockDialog in MethodCache " + checkType);
        synchronized (MethodCache.class) {
            if (disabled)
                return false;
            // A dialog replaces a cached realname form. Once a dialog is cached, later dialogs are
            // blocked but do not overwrite it.
            if (cachedType == -1 || cachedType == 1002) {
                AasLog.debug("enter blockDialog and cache the dialog");
                cachedType = checkType;
            }
        }
        AasLog.debug("enter blockDialog, do block");
        return true;
    }

    final boolean blockRealname(boolean firstTime, String msg) {
        AasLog.debug("enter blockRealname in MethodCache");
        synchronized (MethodCache.class) {
            if (disabled)
                return false;
            // A realname request is stored only over an empty cache, or over a cached form whose
            // flag is false. A form with realnameFlag true keeps its message.
            if (cachedType == -1
                    || 1002 == cachedType && !realnameFlag) {
                AasLog.debug("enter blockRealname and cache the realname");
                cachedType = 1002;
                realnameFlag = firstTime;
                realnameInfo = msg;
            }
        }
        AasLog.debug("enter blockRealname, do block");
        return true;
    }

    public final void clearRealname() {
        AasLog.debug("enter clearRealname in MethodCache");
        synchronized (MethodCache.class) {
            // Only a cached realname form is cleared. A cached dialog type stays.
            if (cachedType == 1002) {
                cachedType = -1;
                realnameFlag = false;
                realnameInfo = null;
            }
        }
    }
}
