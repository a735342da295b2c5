/*
 * Base chain handler with a boolean flag that starts false and is set back to false on each
 * onStart.
 */
package meltefen;

import android.content.Intent;

import com.netease.ccrlsdk.live.model.RecordLiveParam;

public abstract class BaseRecordLiveHandler extends ConfigChainNode {
    public BooleanStateHolder logger = new BooleanStateHolder(false);

    @Override
    public void onStart(Intent intent, RecordLiveParam recordLiveParam) {
        this.logger.setValue(false);
    }
}
