/*
 * Models one login channel button: a channel id, display flags and an optional server title, tip,
 * colour and image URL. EntryGroup and EntryPage hold the grouped lists that
 * LoginChannels.buildPage produces, and EntryPage answers lookups over them. The bind methods fill
 * a caller's image view and text view, falling back to ChannelStyle resources for an empty title
 * or image URL and shrinking long titles. A static weak map keeps each TextView's first seen text
 * size so the large layout scales from a fixed base.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LoginEntry {

    /**
     * A plain list holder; buildPage may replace the list outright, and getVisibleEntries
     * tolerates a null list.
     */
    public static class EntryGroup {
        public ArrayList<LoginEntry> entries = new ArrayList<>();

        // Returns the group's entries without the first account-type entry
        public ArrayList<LoginEntry> getVisibleEntries() {
            ArrayList<LoginEntry> visibleEntries = new ArrayList<>();
            if (null != entries) {
                boolean accountAdded = false;
                for (LoginEntry entry : entries) {
                    // Null entries are dropped too, and any later account-type entry is kept.
                    if (null != entry && entry.isAccountType() && !accountAdded) {
                        accountAdded = true;
                        continue;
                    }
                    if (null != entry) {
                        visibleEntries.add(entry);
                    }
                }
            }
            return visibleEntries;
        }
    }

    public static class EntryPage {
        /**
         * True for the flat layout from LoginChannels.buildPage; a single page never reports a
         * second group.
         */
        public boolean single;
        public ArrayList<EntryGroup> groups;
        public boolean extra;

        public EntryPage(boolean single) {
            this.single = single;
            this.groups = new ArrayList<EntryGroup>();
        }

        public EntryPage setExtra(boolean extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Returns the first group's own list, not a copy, or null when there are no groups.
         */
        public ArrayList<LoginEntry> getFirstEntries() {
            EntryGroup firstGroup = null;
            if (null != groups && groups.size() > 0) {
                firstGroup = groups.get(0);
            }
            return null != firstGroup ? firstGroup.entries : null;
        }

        /**
         * Returns the visibility of the first entry with this id across groups in order; later
         * entries with the same id are never checked, and an absent id gives false.
         */
        public boolean isEntryEnabled(Context context, int id) {
            if (groups == null) {
                return false;
            }
            for (EntryGroup group : groups) {
                if (group == null || group.entries == null) {
                    continue;
                }
                for (LoginEntry entry : group.entries) {
                    if (entry == null) {
                        continue;
                    }
                    if (entry.channelId == id) {
                        return entry.isVisible(context);
                    }
                }
            }
            return false;
        }

        /**
         * Null for a single page or fewer than two groups; otherwise the second group's own list.
         */
        public ArrayList<LoginEntry> getSecondEntries() {
            EntryGroup secondGroup = null;
            if (!single && null != groups && groups.size() > 1) {
                secondGroup = groups.get(1);
            }
            return null != secondGroup ? secondGroup.entries : null;
        }
    }

    /**
     * Keys are held weakly, so a TextView no longer referenced elsewhere can drop out of the map
     * along with its stored size.
     */
    private static final WeakHashMap<TextView, Float> sBaseTextSizes = new WeakHashMap<>();

    /**
     * The first call records the view's current pixel size and later calls return that value even
     * if the view's size changed since; first seen at 30px, a ratio of 0.75 always yields 22.5px.
     */
    private static float baseTextSize(TextView textView) {
        Float size = sBaseTextSizes.get(textView);
        if (size == null) {
            size = textView.getTextSize();
            sBaseTextSizes.put(textView, size);
        }
        return size;
    }

    public int channelId;
    public boolean primary;
    String title;
    public boolean enabled;
    public String tip;
    String textColor;
    String imageUrl;

    /**
     * Default used by LoginChannels.findEntry: not primary, empty title and no tip, so isVisible
     * returns false for it.
     */
    LoginEntry(int channelId) {
        this(channelId, false, "", false, null, null, null);
    }

    public LoginEntry(int channelId, boolean primary, String title, boolean enabled, String tip, String textColor, String imageUrl) {
        this.channelId = channelId;
        this.primary = primary;
        this.title = title;
        this.enabled = enabled;
        this.tip = tip;
        this.textColor = textColor;
        this.imageUrl = imageUrl;
    }

    /**
     * The overflow button buildPage appends to the main group; it is primary and has a null tip,
     * so its visibility rests on ChannelStyle for id 10001.
     */
    public static LoginEntry createMore() {
        LoginEntry entry = new LoginEntry(10001);
        entry.primary = true;
        return entry;
    }

    /**
     * An empty title falls back to the style's string resource. A display width above 10 gives
     * left-aligned text and widens the title by space_20; above 12, the text is scaled by 12 /
     * width, so width 16 gives 0.75.
     */
    private void applyLargeLayout(Activity activity, Resources resources, String channelAlias, View imageView, int imgWidth, int imgHeight, TextView textView, int titleWidth, int titleMarginLeft) {
        ChannelStyle style = ChannelStyle.forChannel(activity, channelId);
        String actualTitle = TextUtils.isEmpty(title) ? resources.getString(style.titleRes) : title;

        int displayLength = UiUtils.getDisplayWidth(actualTitle);
        int targetGravity = Gravity.CENTER;
        double ratio = 1 ;
        final int lengthThreshold = 10;
        if (displayLength > lengthThreshold) {
            targetGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            titleWidth += resources.getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            final int maxLength = 12;
            if (displayLength > maxLength) {
                ratio = (double) maxLength / displayLength;
            }
        }
        if (textView.getGravity() != targetGravity) {
            textView.setGravity(targetGravity);
        }
        // Scaling multiplies the view's first seen text size, so binding a recycled view twice with
        // a long title gives the same size each time.
        if (Math.abs(1 - ratio) > 0.01d) {
            Logger2.log("setEntrance: " + displayLength+ " "+ ratio );
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (baseTextSize(textView) * ratio));
        }

        // The cast needs the text view's parent to be a RelativeLayout, or it throws
        // ClassCastException; width and left margin come from the caller.
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleLayoutParams.width = titleWidth;
        titleLayoutParams.setMargins(titleMarginLeft, 0, 0, 0);
        textView.setLayoutParams(titleLayoutParams);
        textView.setText(actualTitle);
        textView.setTextColor(UiUtils.parseColor(resources, textColor, style.textColorRes));

        // With no image URL the error image is the channel style's own image; with a URL, a failed
        // load shows the default button drawable, which is also the placeholder.
        new ImageLoader2(imageUrl, imgWidth, imgHeight)
            .setErrorResId(TextUtils.isEmpty(imageUrl) ? style.imageRes : R.drawable.netease_mpay__img_src_btn_default)
            .setPlaceholderResId(R.drawable.netease_mpay__img_src_btn_default)
            .setRecycleView(true)
            .load(activity, channelAlias, imageView);
    }

    /**
     * Same title fallback as the large layout, but the threshold is 8 and long titles get left
     * padding instead of a wider box. Scaling multiplies the view's current size rather than the
     * cached base and is skipped when splitTwoLines is true; otherwise width 24 gives 0.5.
     */
    private void applySmallLayout(Activity activity, Resources resources, String channelAlias, boolean splitTwoLines, View imageView, int imgWidth, int imgHeight, int titlePaddingLeft, TextView textView) {
        ChannelStyle style = ChannelStyle.forChannel(activity, channelId);
        String actualTitle = TextUtils.isEmpty(title) ? resources.getString(style.titleRes) : title;

        int displayLength = UiUtils.getDisplayWidth(actualTitle);
        int targetGravity = Gravity.CENTER;
        int targetLeft = 0;
        double ratio = 1 ;
        final int lengthThreshold = 8;
        if (displayLength > lengthThreshold) {
            targetGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            targetLeft = titlePaddingLeft;
            final int maxLength = 12;
            if (displayLength > maxLength) {
                ratio = (double) maxLength / displayLength;
            }
        }
        if (textView.getPaddingLeft() != targetLeft) {
            textView.setPadding(targetLeft, 0, 0, 0);
        }
        if (textView.getGravity() != targetGravity) {
            textView.setGravity(targetGravity);
        }
        if (!splitTwoLines && Math.abs(1 - ratio) > 0.01d) {
            Logger2.log("setEntrance: " + displayLength+ " "+ ratio );
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * ratio));
        }

        textView.setText(actualTitle);
        textView.setTextColor(UiUtils.parseColor(resources, textColor, style.textColorRes));

        new ImageLoader2(imageUrl, imgWidth, imgHeight)
            .setErrorResId(TextUtils.isEmpty(imageUrl) ? (splitTwoLines?style.selectedImageRes:style.imageRes) : R.drawable.netease_mpay__img_src_btn_default)
            .setPlaceholderResId(R.drawable.netease_mpay__img_src_btn_default)
            .setRecycleView(true)
            .load(activity, channelAlias, imageView);
    }

    /**
     * Fills an empty title from the style's resource when titleRes is positive and stores it in
     * the field, so later calls skip the lookup; a title still null yields an empty string.
     */
    public String resolveTitle(Context context) {
       if (TextUtils.isEmpty(title)) {
           ChannelStyle style = ChannelStyle.forChannel(context, channelId);
           if (style.titleRes > 0) {
               title = PluginHelper.getString(context, style.titleRes);
           }
       }
       return title == null ? "" : title;
    }

    /**
     * Passes splitTwoLines as true and no channel alias, so the text is never scaled and the
     * selected image is the fallback.
     */
    public void bindLargeButton(Activity activity, View imageView, TextView textView) {
        Resources resources = activity.getResources();
        applySmallLayout(activity, resources, null, true, imageView,
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_large_btn_width),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_large_btn_height),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__space_32),
                         textView);
    }

    /**
     * bindButton and bindSmallButton differ only in the dimension resources for image size, title
     * width and title left margin.
     */
    public void bindButton(Activity activity, String channelAlias, View imageView, TextView textView) {
        Resources resources = activity.getResources();
        applyLargeLayout(activity, resources, channelAlias, imageView,
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_width),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_height),
                         textView,
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__space_70),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__space_34));
    }

    public void bindSmallButton(Activity activity, String channelAlias, View imageView, TextView textView) {
        Resources resources = activity.getResources();
        applyLargeLayout(activity, resources, channelAlias, imageView,
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_width),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_height),
                         textView,
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__space_50),
                         resources.getDimensionPixelSize(R.dimen.netease_mpay__space_20));
    }

    /**
     * The same two ids getMobileParams reads and buildPage checks when it moves one entry to the
     * front.
     */
    public boolean isAccountType() {
        return 7 == channelId || 14 == channelId;
    }

    /**
     * Only primary entries can be visible, and they also need a non-empty tip, or a style that is
     * unavailable with badge set. Primary, null tip, available false and badge true gives true;
     * the same with primary false gives false.
     */
    public boolean isVisible(Context context) {
        boolean visible = false;
        if (primary) {
            final ChannelStyle style = ChannelStyle.forChannel(context, channelId);
            visible = !TextUtils.isEmpty(tip) || (!style.available && style.badge);
        }
        return visible;
    }

}
