/*
 * Event carrying one string value for the given activity, with null for the first two BaseEvent
 * arguments.
 */
package verifypwd;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;

public class PwdEvent extends BaseEvent {
    public String value;

    public PwdEvent(String value, SdkActivity activity) {
        super(null, null, activity);
        this.value = value;
    }
}
