package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

/**
 * Sizes and texts of the SDK's screens.
 */
public class UiUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandScape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the screen keeps its orientation (a fixed-orientation host), so inputs are not re-laid out. */
    public static boolean shouldLockScreenOrientation(FragmentActivity activity) {
        return activity != null && activity.getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Makes the list as tall as all its rows, for a list inside a scroll view. */
    public static void updateHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** The text with each place of highlight coloured (and clickable when a span is given). */
    public static CharSequence generateContent(String text, String highlight, int color, ClickableSpan span) {
        SpannableString content = new SpannableString(text);
        if (highlight == null || highlight.isEmpty()) {
            return content;
        }
        for (int i = text.indexOf(highlight); i >= 0; i = text.indexOf(highlight, i + highlight.length())) {
            content.setSpan(new ForegroundColorSpan(color), i, i + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (span != null) {
                content.setSpan(span, i, i + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return content;
    }

    public static View findById(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    /**
     * "Supports: bank A, bank B ..." under the card number, with a link (the span) to the whole
     * list; nothing is shown when no banks are known.
     */
    public static void makeSupportBanksShortDisplay(java.util.List<com.netease.epay.sdk.base.model.SupportCardTypeObj> banks,
                                                    android.widget.TextView infoView, android.widget.TextView tipView, ClickableSpan span) {
        if (infoView == null) {
            return;
        }
        if (banks == null || banks.isEmpty()) {
            infoView.setVisibility(View.GONE);
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            return;
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < banks.size() && i < 3; i++) {
            names.append(i == 0 ? "" : "、").append(banks.get(i).bankName);
        }
        String more = "查看全部";
        SpannableString text = new SpannableString("支持" + names + (banks.size() > 3 ? "等" : "") + " " + more);
        text.setSpan(span, text.length() - more.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoView.setText(text);
        infoView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        infoView.setVisibility(View.VISIBLE);
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
