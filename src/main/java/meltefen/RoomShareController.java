/*
 * Runs the live-address share tip for the chat list: onStart arms the tip and subscribes to the
 * event bus, and onStop unsubscribes. getInitialMessage builds the tip as a chat message, and
 * shouldShowOpenLiveMsg stays true until onPublicMessageAdded clears it. A share-click event
 * copies the share text to the clipboard and shows a toast with the outcome.
 */
package meltefen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.RoomShareEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The share tip that opens the chat list ("copy the live address"): it is shown in the floating
 * window until the first chat message arrives, and a tap on it copies the live address.
 */
public class RoomShareController extends ConfigChainNode {
    public boolean showOpenLiveMsg = true;

    /**
     * The user's CCID followed by a slash, passed through CcUtils.buildWebUrl.
     */
    public static String getLiveAddress() {
        return CcUtils.buildWebUrl(StringUtils2.newBuilder("").append(UserConfig.getUserCCID()).append("/").toString());
    }

    public static String getShareText() {
        return ResourceHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, getLiveAddress());
    }

    @Override
    public void onStart(Intent intent, RecordLiveParam param) {
        // Reset on each start so every live shows the tip again, even if chat arrived during the
        // last one.
        showOpenLiveMsg = true;
        ResourceHelper.registerEventBus(this);
    }

    @Override
    public void onStop(Intent intent, boolean isExit) {
        ResourceHelper.unregisterEventBus(this);
    }

    public ChatMessage getInitialMessage() {
        ChatMessage message = new ChatMessage();
        message.type = 16;
        message.chatContent = new StyledText();
        message.chatContent.text = getShareText();
        // The styled copy has no spans; it holds the same share text.
        message.chatContent.styledText = new SpannableText(message.chatContent.text);
        return message;
    }

    public boolean shouldShowOpenLiveMsg() {
        return showOpenLiveMsg;
    }

    public void onPublicMessageAdded() {
        showOpenLiveMsg = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RoomShareEvent event) {
        // Only a share click acts; any other event type is ignored.
        if (event.type != RoomShareEvent.ROOM_SHARE_CLICK) {
            return;
        }
        Context context = AppContextHolder.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service nothing is copied and the failure toast shows.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", getShareText()));
            ToastUtil2.showRes(context, R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil2.showRes(context, R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
        }
    }
}
