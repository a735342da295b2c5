/*
 * Handler bound to a given Looper that applies chat updates to a LiveRoomChatController on that
 * looper's thread. A message with what 1 passes the ChatMessage in message.obj to the controller's
 * addPublicMessage; what 2 shows the controller's pendingChatMessage in its switcher and records
 * it as chat_total.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.common.log.Log;

public class MessageHandler extends Handler {
    public final LiveRoomChatController owner;

    public MessageHandler(LiveRoomChatController controller, Looper looper) {
        super(looper);
        this.owner = controller;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 1: refresh the chat list, 2: show the pending message in the switcher
        switch (message.what) {
            case 0x01:
                // Type 1 messages are dropped while the controller has no adapter.
                if (this.owner.adapter != null) {
                    ChatMessage tempMsg = (ChatMessage) message.obj;
                    Log.d("TAG_ROOM_MSG", "refreshMsgAdapter  messageAdapter.refresh(message);", false);
                    owner.addPublicMessage(tempMsg);
                }
                break;

            case 0x02:
                // The comparison is by reference, so the same pending object is shown only once; a
                // non-null message.obj picks setCurrentText, a null one picks setText.
                if (null != this.owner.pendingChatMessage && (this.owner.chat_total == null || this.owner.chat_total != this.owner.pendingChatMessage)) {
                    this.owner.chat_total = this.owner.pendingChatMessage;
                    if (message.obj != null) {
                        this.owner.switcher.setCurrentText(this.owner.chat_total);
                    } else {
                        this.owner.switcher.setText(this.owner.chat_total);
                    }
                }
                break;

            default:
                break;
        }
    }
}
