/*
 * Asks MsaOaidHelper for the device's OAID and passes it to the updater only when a supplier
 * arrives and reports support. Otherwise the updater is never called, so callers must not wait on
 * it.
 */
package com.telderex.micro.tools.oaid.helpers;

import android.content.Context;

import com.telderex.micro.tools.MsaOaidHelper;

/**
 * 获取 oaid 的第二种方式：结果通过 AppIdsUpdater 回调，设备不支持时不回调
 */
public class DevicesIDsHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private final AppIdsUpdater mUpdater;

    public DevicesIDsHelper(AppIdsUpdater updater) {
        mUpdater = updater;
    }

    public void getOAID(Context context) {
        MsaOaidHelper.getInstance().getOaid(context, supplier -> {
            if (supplier != null && supplier.isSupported() && mUpdater != null) {
                mUpdater.OnIdsAvalid(supplier.getOAID());
            }
        });
    }
}
