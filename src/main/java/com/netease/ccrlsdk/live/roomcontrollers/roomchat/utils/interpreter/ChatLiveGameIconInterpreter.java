/*
 * Draws a live-game badge into chat text as a highlight rule. The constructor picks a drawable
 * from the icon type, isEnabled reports whether the rule applies, and highlight places the icon
 * over the range that the base class finds.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.graphics.drawable.Drawable;

import androidx.core.util.Pair;

import meltefen.ChannelMessageUtils;
import meltefen.HighlightRuleBase;
import meltefen.ResourceHelper;
import meltefen.SpannableText;

import com.netease.ccrecordlivesdk.R;

public class ChatLiveGameIconInterpreter extends HighlightRuleBase {

    public enum LiveGameIconType {
        NORMAL,
        VIP,
        HIDE
    }

    public LiveGameIconType iconType;
    public Drawable icon;

    /**
     * HIDE leaves icon null, which keeps isEnabled false and turns highlight into a no-op.
     */
    public ChatLiveGameIconInterpreter(LiveGameIconType type) {
        this.iconType = type;

        if (type == LiveGameIconType.VIP) {
            icon = ResourceHelper.getDrawable(R.drawable.ccrlsdk_icon_live_game_chat_vip);
        } else if (type == LiveGameIconType.NORMAL) {
            icon = ResourceHelper.getDrawable(R.drawable.ccrlsdk_icon_live_game_chat);
        }

    }

    @Override
    public String getName() {
        return "[livegame] ";
    }

    @Override
    public boolean isEnabled() {
        return iconType != LiveGameIconType.HIDE && icon != null;
    }

    @Override
    public SpannableText highlight(SpannableText spannableText) {
        Pair<Integer, Integer> range = findRange(spannableText);
        // The found end is lowered by one before use, so a range of (0, 11) sets the icon over 0
        // to 10. A negative start returns the text unchanged.
        return (icon != null && range.first >= 0)
                ? ChannelMessageUtils.setSpanIcon(spannableText, range.first, range.second - 1, icon)
                : spannableText;
    }
}
