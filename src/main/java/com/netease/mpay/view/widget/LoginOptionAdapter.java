/*
 * ListView adapter that draws each option as an icon, a title and a badge view, with disabled
 * options neither clickable nor enabled. Tapping an enabled option hides its badge and clears the
 * option's showBadge flag so later rebinds keep it hidden. It then tells the listener whether the
 * badge was visible, along with the option's business data. Icons load through ImageLoader2 under
 * the adapter's cache key, with the option's drawable resource as the error image.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.image.ImageLoader2;

import java.util.ArrayList;

public class LoginOptionAdapter extends BaseAdapter {

    /**
     * Display state for one option; getView uses selectedText and unselectedText as icon URLs for
     * the enabled and disabled states.
     */
    public static class OptionInfo {
        String title;
        String subtitle;
        int iconRes;
        String selectedText;
        String unselectedText;
        boolean enabled;
        /**
         * Cleared by the click handler, so the badge stays hidden after the first tap.
         */
        boolean showBadge;
        String badge;

        public OptionInfo(String title, boolean enabled, String selectedText, String unselectedText, @DrawableRes int iconRes, boolean showBadge, String subtitle, String badge) {
            this.title = title;
            this.enabled = enabled;
            this.selectedText = selectedText;
            this.unselectedText = unselectedText;
            this.iconRes = iconRes;
            this.showBadge = showBadge;
            this.subtitle = subtitle;
            this.badge = badge;
        }
    }

    public interface OptionSelectListener<BusinessData> {
        void onOptionSelected(boolean showBadge, BusinessData data);
    }

    /**
     * Pairs display info with caller data that is handed back unchanged on selection.
     */
    public static class OptionItem<BusinessData> {
        OptionInfo info;
        BusinessData data;

        public OptionItem(OptionInfo info, BusinessData data) {
            this.info = info;
            this.data = data;
        }
    }

    protected OptionSelectListener selectListener;
    protected Context context;
    /**
     * Every value inflates the same layout, since the switch has only a default branch.
     */
    protected int layoutType;
    protected ArrayList<OptionItem> options;
    private int iconSize;
    private String cacheKey;

    public LoginOptionAdapter(Context context, String cacheKey, int layoutType,
                              ArrayList<OptionItem> options, OptionSelectListener selectListener) {
        this.context = context;
        this.cacheKey = cacheKey;
        this.layoutType = layoutType;
        this.options = options;
        this.selectListener = selectListener;
        // Pixel size the icon loader is asked for, in both dimensions.
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
    }

    @Override
    public int getCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end.
        return position < options.size() ? options.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View optionView = convertView;
        // A recycled view is rebound in full below, including its click listener.
        if (optionView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (layoutType) {
                default:
                    optionView = inflater.inflate(R.layout.netease_mpay__user_center_entry_option2, parent, false);
                    break;
            }
        }

        final ImageView logo = optionView.findViewById(R.id.netease_mpay__channel_option_logo);
        final TextView tv = optionView.findViewById(R.id.netease_mpay__channel_option_title);
        final View newBadge = optionView.findViewById(R.id.netease_mpay__login_tool_new);

        final OptionItem item = options.get(position);
        String iconUrl = item.info.enabled ? item.info.selectedText : item.info.unselectedText;
        // A URL is kept only when the option uses the default icon resource; otherwise it becomes
        // null, leaving iconRes, set as the error resource, as the image source.
        iconUrl = (iconUrl != null && item.info.iconRes == R.drawable.netease_mpay__img_uc_defaulticon) ? iconUrl : null;
        new ImageLoader2(iconUrl, iconSize, iconSize).setErrorResId(item.info.iconRes).load(context, cacheKey, logo);
        logo.setVisibility(View.VISIBLE);
        tv.setText(item.info.title);
        tv.setVisibility(View.VISIBLE);
        // Example: showBadge true on a disabled option still hides the badge.
        boolean showBadge = item.info.showBadge && item.info.enabled;
        newBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);


        optionView.setClickable(item.info.enabled);
        optionView.setEnabled(item.info.enabled);
        if (item.info.enabled) {
            // Captured before the click clears showBadge, so the listener learns whether the badge
            // was on screen.
            final boolean badgeShown = showBadge;
            optionView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (item != null && item.info != null) {
                        newBadge.setVisibility(View.GONE);
                        item.info.showBadge = false;
                        selectListener.onOptionSelected(badgeShown, item.data);
                    }
                }
            }.enableCustomListener());
        } else {
            // Removes a listener left on a recycled view by an enabled row.
            optionView.setOnClickListener(null);
        }

        return optionView;
    }
}
