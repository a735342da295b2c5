/*
 * Supplies one toast entry with x fixed at 0 and a given y, building its view on demand from the
 * shared CountdownToast state. Each getView call inflates a fresh layout, puts the remaining
 * minutes into the message and renders it as rich text. The realname span in that text forwards to
 * the toast's callback, if one is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.wigdet.a.ToastItem;

public final class CountdownToastItem implements ToastItem  {

    final CountdownToast toast;

    final int x, y;

    final String message;

    public CountdownToastItem(CountdownToast toast, int y, String message) {
        this.toast = toast;
        this.x = 0;
        this.y = y;
        this.message = message;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public View getView() {
        View layout = LayoutInflater.from(toast.context).inflate(R.layout.noah_game__aas_countdown_toast, null, false);
        TextView textView = layout.findViewById(R.id.noah_game__aas_left_time);
        // Seconds are rounded up to minutes: 61 gives 2, 60 gives 1 and 0 gives 0.
        long leftMinutes = (toast.leftSeconds + 59) / 60;
        // Every "%@" in the message is replaced before the tag parser runs; the text is drawn with
        // the replace2H21 colors.
        String template = message.replace("%@", String.valueOf(leftMinutes));
        NtSdkTagParser.RichTextView textView2 = new NtSdkTagParser.RichTextView(textView, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {
                if (toast.callback != null) {
                    toast.callback.onRealnameClicked();
                }
            }

            @Override
            public void onUrsRealnameClicked(String token) {

            }

            @Override
            public void onFFRulesClicked(String rule) {

            }
        });
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(template), NtSdkColorReplaceFactory.replace2H21(toast.context), textView2);
        return layout;
    }
}
