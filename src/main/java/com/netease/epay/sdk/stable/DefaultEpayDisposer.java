/*
 * Handles what the runtime collector caught by sending it as a tracking event built with action
 * TAG and the info as error description. The base dispose() sends no type; subclasses such as
 * BlockDisposer pass one. foundCareList() ignores the module list.
 */
package com.netease.epay.sdk.stable;

import com.netease.epay.brick.rcollect.Disposer;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.List;

/** The SDK's handling of what the runtime collector caught: the report goes out as a tracking event. */
public abstract class DefaultEpayDisposer implements Disposer {
    protected static final String TAG = "EpayStable";

    @Override
    public void dispose(String info, Object data) {
        uploadSentry(null, info);
    }

    @Override
    public void foundCareList(List<String> moduleList) {
    }

    protected void uploadSentry(String disposerType, String info) {
        Watch.Builder builder = new SWBuilder();
        builder.action(TAG).errorDes(info);
        // The "type" extra is added only when a type is given.
        if (disposerType != null) {
            builder.extra("type", disposerType);
        }
        PacManHelper.eat(builder.build());
    }
}
