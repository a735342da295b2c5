package com.netease.mpay;

/**
 * The page that asks for access to a media file's Uri (its params are UriPermissionParams). Its
 * controller is not in the program; the callers use only the callback it reports to.
 */
public class UriAccessActivity {
    /**
     * Told when the access request ends, granted or not.
     */
    public interface FinishCallback {
        void onFinish();
    }
}
