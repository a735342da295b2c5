/*
 * Turns a click into a RoomShareEvent(1) posted on the default EventBus; its subscribers decide
 * what happens next.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.live.model.RoomShareEvent;

import org.greenrobot.eventbus.EventBus;

public class RoomShareClickListener implements View.OnClickListener {

    public RoomShareClickListener(ChannelMessageAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new RoomShareEvent(1));
    }

}
