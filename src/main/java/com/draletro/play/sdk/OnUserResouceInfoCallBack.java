/*
 * Callback returning a list of UserResourceInfo on success, or a message on failure.
 */
package com.draletro.play.sdk;

import java.util.List;

public interface OnUserResouceInfoCallBack {

    void onSuccess(List<UserResourceInfo> infoList);

    void onFailed(String msg);
}
