/*
 * Base for an action run with an activity and a controller: subclasses do their work in execute,
 * and exit hands a response code and description to the controller.
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.BaseController;

public abstract class AbsPreCheckAction {

    protected SdkActivity act;
    protected BaseController controller;

    protected AbsPreCheckAction(SdkActivity act, BaseController controller) {
        this.act = act;
        this.controller = controller;
    }

    public void destroy() {
        act = null;
        controller = null;
    }

    protected void exit(NewBaseResponse response) {
        // After destroy clears both fields, exit does nothing.
        if (act != null && controller != null) {
            controller.deal(new BaseEvent(response.retcode, response.retdesc, act));
        }
    }

    public abstract void execute();

}
