/*
 * Renders the sign-and-pay confirmation screen for one order. initViews fills the app icon,
 * product name and price from the OrderInit data. Three show methods then set up the screen for a
 * chosen sign method, an already signed channel, or the not-yet-signed state. The show methods
 * write to the same title, channel and confirm views, so whichever runs last decides the text and
 * the confirm button's action, and taps are forwarded to the SignPayListener.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class SignPayPage extends BaseView<OrderInit, SignPayPage.SignPayListener> {
    public interface SignPayListener extends PresenterCallback {
        void loadIcon(ImageView iconView, String url, int defaultIconRes, int commonPadding);

        void onEnterMethodList();

        void onConfirmSign(SignMethods.SignMethod method);

        void onConfirmSigned(ChannelListResponse.ChannelItem channelItem);
    }

    public SignPayPage(Activity activity, OrderInit data, SignPayListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__sign_pay);
    }

    /**
     * data must be non-null, because productName and displayAmount are read directly. The price
     * text is the unit string followed directly by displayAmount, with no separator.
     */
    @Override
    void initViews() {
        setGoBackVisible(false);
        ImageView gameIconView = activity.findViewById(R.id.netease_mpay__game_icon);
        // The icon comes from the host app's application info. Any exception while loading it
        // hides the icon view instead of failing the page.
        try {
            gameIconView.setImageDrawable(UiUtils.getDrawableCompat(activity.getResources(), activity.getApplicationInfo().icon));
            gameIconView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            gameIconView.setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_product)).setText(data.productName);

        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_price)).setText(PluginHelper.getString(activity, R.string.netease_mpay__price_unit_rmb) + data.displayAmount);
    }

    public void showSignMethod(final SignMethods.SignMethod method) {
        // A null method returns early and leaves the channel views and confirm action from any
        // earlier call unchanged.
        if (method == null) {
            return;
        }
        TextView channelNameView = activity.findViewById(R.id.netease_mpay__channel_name);
        channelNameView.setText(method.iconUrl);
        ImageView channelIconView = activity.findViewById(R.id.netease_mpay__channel_icon);
        listener.loadIcon(channelIconView, method.description, SignMethods.SignMethod.getScanIconRes(method.type),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
        // Replaces any earlier confirm listener, so confirming now reports this method.
        activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onConfirmSign(method);
                }
            }
        }.enableCustomListener());
    }

    /**
     * channelItem must be non-null. The channel arrow is hidden and the switch-method frame loses
     * its click listener, so the channel cannot be changed from this state.
     */
    public void showSignedState(final ChannelListResponse.ChannelItem channelItem) {
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(R.string.netease_mpay__signed_pay);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_state_text)).setText(R.string.netease_mpay__signed);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_description))
                .setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__signed_pay_description, channelItem.channelName));
        activity.findViewById(R.id.netease_mpay__channel_enter).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__sign_switch_method_frame).setOnClickListener(null);
        ((TextView) activity.findViewById(R.id.netease_mpay__channel_name)).setText(channelItem.channelName);
        ImageView channelIconView = activity.findViewById(R.id.netease_mpay__channel_icon);
        // The fallback icon is chosen here by channel id, whereas showSignMethod picks it by
        // method type through getScanIconRes.
        listener.loadIcon(channelIconView, channelItem.channelIcon, SignMethods.SignMethod.getIconRes(channelItem.channelId),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
        activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onConfirmSigned(channelItem);
                }
            }
        }.enableCustomListener());
    }

    /**
     * Sets the not-signed texts; supportsMethods decides whether the switch-method frame can be
     * tapped.
     */
    public void showSignAndPay(boolean supportsMethods) {
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(R.string.netease_mpay__sign_and_pay);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_state_text)).setText(R.string.netease_mpay__sign_method);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_description))
                .setText(PluginHelper.getString(activity, R.string.netease_mpay__not_sign_pay_description));
        View switchMethodView = activity.findViewById(R.id.netease_mpay__sign_switch_method_frame);
        View enterView = activity.findViewById(R.id.netease_mpay__channel_enter);

        // Stays null when methods are unsupported, so setOnClickListener(null) removes any
        // listener an earlier call installed, and the arrow is hidden to match.
        View.OnClickListener switchClickListener = null;
        if (supportsMethods) {
            enterView.setVisibility(View.VISIBLE);
            switchClickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onEnterMethodList();
                    }
                }
            }.enableCustomListener();
        } else {
            enterView.setVisibility(View.GONE);
        }
        switchMethodView.setOnClickListener(switchClickListener);
    }
}
