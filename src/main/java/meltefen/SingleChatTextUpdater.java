/*
 * Receives the generated text for one chat message and shows it only if the switcher's current
 * message is still that same object. A result that arrives after the switcher has moved on is
 * dropped.
 */
package meltefen;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextSwitcher;

/**
 * 文字生成后，若对应的消息仍是当前消息则更新显示
 */
public class SingleChatTextUpdater implements ResultCallback2 {
    public final ChatMessage message;
    public final LivingToolSingleChatTextSwitcher textSwitcher;

    public SingleChatTextUpdater(LivingToolSingleChatTextSwitcher textSwitcher, ChatMessage message) {
        this.textSwitcher = textSwitcher;
        this.message = message;
    }

    @Override
    public void onResult(SpannableText spannableText) {
        if(this.message == LivingToolSingleChatTextSwitcher.getCurrentMessage(this.textSwitcher)){
            this.textSwitcher.setCurrentText(spannableText);
        }
    }
}
