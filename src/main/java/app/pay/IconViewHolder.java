/*
 * Builds the row in code. A horizontal line holds the icon, a title that fills the free width and
 * the label; the message, coupon and link are stacked under it, with a 1-pixel divider at the
 * bottom. Callers switch each part on and off, and the icon stays hidden until setIcon is called.
 * Disabling the row disables the title and halves the row's opacity.
 */
package app.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.view.NetLoadImageView;

/**
 * A row of the pay method list: icon, title with its label, a description or coupon line, an
 * optional link, and the divider under it.
 */
public class IconViewHolder extends LinearLayout {
    private final NetLoadImageView icon;
    private final TextView title;
    private final TextView label;
    private final TextView message;
    private final TextView coupon;
    private final TextView link;
    private final View divider;

    public IconViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        icon = new NetLoadImageView(context);
        // Hidden until setIcon gives it an image, so rows without an icon leave no gap.
        icon.setVisibility(GONE);
        title = new TextView(context);
        label = new TextView(context);
        row.addView(icon);
        // Zero width with weight 1 lets the title take all the width the icon and label leave.
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(label);
        addView(row);
        message = new TextView(context);
        coupon = new TextView(context);
        link = new TextView(context);
        addView(message);
        addView(coupon);
        addView(link);
        divider = new View(context);
        divider.setBackgroundColor(0xffdddddd);
        // The divider is 1 pixel high across the full width.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        title.setEnabled(enabled);
        // Half opacity marks a row that cannot be picked; enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setIcon(String url, int defaultRes) {
        icon.setVisibility(VISIBLE);
        // The default resource is set before the URL, so it is in place when loading starts.
        icon.defaultRes(defaultRes);
        icon.setImageUrl(url);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setMessageVisibility(boolean show) {
        message.setVisibility(show ? VISIBLE : GONE);
    }

    public void showLabel(String text) {
        label.setText(text);
        label.setVisibility(VISIBLE);
    }

    public void hideLabel() {
        label.setVisibility(GONE);
    }

    public void showLink(int textRes, OnClickListener listener) {
        // textRes is a string resource id, not text.
        link.setText(textRes);
        link.setOnClickListener(listener);
        link.setVisibility(VISIBLE);
    }

    public void hideLink() {
        link.setVisibility(GONE);
    }

    public void showCoupon(String text) {
        coupon.setText(text);
        coupon.setVisibility(VISIBLE);
    }

    public void hideCoupon() {
        coupon.setVisibility(GONE);
    }

    public void setDividerVisibility(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }
}
