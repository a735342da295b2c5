/*
 * When the single chat marquee finishes, this sends message 2 to the chat controller's handler
 * after a 50 ms delay.
 */
package meltefen;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextView;

public class SingleChatCallback implements LivingToolSingleChatTextView.MarqueeCompleteListener {

    public final LiveRoomChatController host;

    public SingleChatCallback(LiveRoomChatController host) {
        this.host = host;
    }

    @Override
    public void onMarqueeComplete() {
        host.handler.sendEmptyMessageDelayed(2, 50L);
    }


}
