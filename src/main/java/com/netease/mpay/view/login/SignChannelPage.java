/*
 * Shows the list of payment channels for signing, built from the channels already signed and the
 * sign methods offered, and passes row taps to the presenter listener. onBind merges both sources
 * into one list through fillChannels and binds it to a ListView through a single adapter, which is
 * created once and only refreshed afterward. Tapping a signed row opens a popup over that row with
 * set-priority, unsign and dismiss options, and tapping an unsigned row reports a selection.
 * hasMultipleSigned reads the shared signChannels list, so row badges and the popup agree on
 * whether a priority choice applies.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.task.SignState;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.widget.ListViewHelper;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

/**
 * The page has no data of its own (Void); all content arrives later through onBind.
 */
public class SignChannelPage extends BaseView<Void, SignChannelPage.SignChannelListener> {

    public SignChannelPage(Activity activity, SignChannelListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_channel);
    }

    /**
     * Presenter callbacks for icon loading, the back-button decision made in initViews, and the
     * user's actions from rows and the priority popup.
     */
    public interface SignChannelListener extends PresenterCallback {
        void loadIcon(ImageView iconView, String url, int defaultIconRes, int commonPadding);

        /**
         * Read in initViews to decide whether the back button shows.
         */
        boolean isSignSupported();

        void onChannelSelect(int methodId);

        void onUnsign(int methodId);

        void onPrioritySet(int methodId);
    }

    /**
     * Created on the first onBind and reused afterward. The adapter holds this same list instance,
     * so later updates must change it in place rather than replace it.
     */
    private ArrayList<SignChannel> signChannels;
    /**
     * Null until the first onBind; once set, later onBind calls only refresh it.
     */
    private ListViewHelper.ListAdapterHolder<SignChannel> channelAdapter;

    /**
     * Builds and shows a popup with the exact width and height of the tapped row v, placed at the
     * row's window coordinates so that it covers that row.
     */
    private void showPriorityPopup(View v, SignChannel channel) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__sign_setting_options, null);
        final PopupWindow popupWindow = new PopupWindow(itemView, v.getWidth(), v.getHeight());

        popupWindow.setTouchable(true);
        // The popup is not focusable but accepts outside touches and has a background drawable, so
        // a touch outside it dismisses it without the popup taking key focus.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // With clipping off, the popup keeps the row's exact position even when part of it would
        // fall outside the screen bounds.
        popupWindow.setClippingEnabled(false);

        View priorityOption = itemView.findViewById(R.id.netease_mpay__channel_set_prior);
        // Each action option first dismisses the popup and then reports the action with the
        // channel's methodId.
        priorityOption.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onPrioritySet(channel.methodId);
                }
            }
        }.enableCustomListener());
        // Set-priority is hidden for the channel already marked priority and whenever fewer than
        // two channels are signed. For example, one signed channel makes hasMultipleSigned false,
        // so only unsign and dismiss show.
        priorityOption.setVisibility(channel.isPriority() || !hasMultipleSigned() ? View.GONE : View.VISIBLE);

        itemView.findViewById(R.id.netease_mpay__channel_un_sign).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onUnsign(channel.methodId);
                }
            }
        }.enableCustomListener());

        itemView.findViewById(R.id.netease_mpay__channel_set_dismiss).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setAnimationStyle(R.style.NeteaseMpay_FadeAnimation);

        // getLocationInWindow fills [x, y] with the row's top-left corner; with TOP|LEFT gravity
        // these become the popup's offsets, so the two line up.
        int[] positions = new int[2];
        v.getLocationInWindow(positions);

        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, positions[0], positions[1]);
    }

    /**
     * Rebuilds the given list in place: first one SignedChannel per server channel in server
     * order, then one UnsignedChannel for each sign method whose id matches no signed channel id.
     * For example, channel ids [3] and method ids [1, 3, 5] give signed 3, unsigned 1, unsigned 5.
     * A null response or null inner list adds nothing, so two nulls leave the list empty.
     */
    private void fillChannels(ArrayList<SignChannel> signChannels, ChannelListResponse channels, SignMethods methods) {
        // Clearing instead of allocating keeps the instance the adapter already holds.
        if (signChannels.size() > 0) {
            signChannels.clear();
        }
        // Ids of signed channels, used only to skip methods that are already signed. Duplicate
        // channel ids are each still added as rows.
        ArrayList<Integer> signedMethods = new ArrayList<>();
        if (channels != null && channels.channels != null) {
            for (int i = 0; i < channels.channels.size(); i++) {
                ChannelListResponse.ChannelItem channel = channels.channels.get(i);
                signChannels.add(new SignChannel.SignedChannel(channel.channelId, channel.channelName, channel.channelIcon, channel.recommended));
                signedMethods.add(channel.channelId);
            }
        }
        if (methods != null && methods.methods != null) {
            for (SignMethods.SignMethod method : methods.methods) {
                if (!signedMethods.contains(method.id)) {
                    signChannels.add(new SignChannel.UnsignedChannel(method.id, method.type, method.iconUrl, method.description, method.hint, method.enabled));
                }
            }
        }
    }

    /**
     * Returns true as soon as a second signed entry is found and skips null entries. For example,
     * [signed, unsigned, signed] returns true at the third entry, while a single signed entry or a
     * list not yet created returns false.
     */
    private boolean hasMultipleSigned() {
        if (signChannels == null) {
            return false;
        }
        boolean hasSigned = false;
        for (SignChannel channel : signChannels) {
            if (channel != null && channel.isSigned) {
                if (hasSigned) {
                    return true;
                } else {
                    hasSigned = true;
                }
            }
        }
        return false;
    }

    @Override
    void initViews() {
        // The back button shows only when a listener exists and reports signing as supported.
        boolean supported = listener != null && listener.isSignSupported();
        goBackView.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    /**
     * signInfo must be non-null, since its channels and methods are read directly. The first call
     * creates the list and the adapter; any later call refills the same list, notifies the adapter
     * and returns before the view lookup.
     */
    public void onBind(SignState.SignInfo signInfo) {
        if (signChannels == null) {
            signChannels = new ArrayList<>();
        }
        fillChannels(signChannels, signInfo.channels, signInfo.methods);
        if (channelAdapter != null) {
            channelAdapter.getAdapter().notifyDataSetChanged();
            return;
        }
        // The list view is looked up through the activity, so the page layout must already be in
        // place when onBind first runs.
        ListView channelList = activity.findViewById(R.id.netease_mpay__sign_pay_list);
        ListViewHelper.ItemBinders.ItemBinder<SignChannel> itemBinder = new ListViewHelper.ItemBinders.ItemBinder<SignChannel>() {
            @Override
            public void bindItem(View itemView, final SignChannel channel, int position) {
                ImageView iconView = itemView.findViewById(R.id.netease_mpay__channel_icon);
                listener.loadIcon(iconView, channel.subtitle, channel.getMethodId(),
                        activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22));
                ((TextView) itemView.findViewById(R.id.netease_mpay__channel_title)).setText(channel.title);
                TextView descriptionView = itemView.findViewById(R.id.netease_mpay__channel_description);
                String description = channel.getDescription();
                // An empty or null description hides the view instead of leaving a blank line.
                if (TextUtils.isEmpty(description)) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionView.setText(description);
                    descriptionView.setVisibility(View.VISIBLE);
                }
                itemView.findViewById(R.id.netease_mpay__label_recommend).setVisibility(channel.isRecommended() ? View.VISIBLE : View.GONE);
                itemView.findViewById(R.id.netease_mpay__label_signing).setVisibility(channel.isSigned ? View.VISIBLE : View.GONE);
                // The priority badge needs at least two signed channels, which matches the popup
                // rule that hides set-priority otherwise.
                itemView.findViewById(R.id.netease_mpay__label_priority).setVisibility(channel.isPriority() && hasMultipleSigned() ? View.VISIBLE : View.GONE);
                // The enter arrow marks unsigned rows, the ones whose tap starts a selection.
                itemView.findViewById(R.id.netease_mpay__channel_enter).setVisibility(!channel.isSigned ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        // A signed row opens the priority popup anchored to this row; an unsigned
                        // row reports a selection to the listener.
                        if (channel.isSigned) {
                            showPriorityPopup(view, channel);
                        } else {
                            listener.onChannelSelect(channel.getOrder());
                        }
                    }
                }.enableCustomListener());
            }
        };
        // Built once from the shared list, the row layout and the binder; later onBind calls reach
        // it only through notifyDataSetChanged.
        channelAdapter = new ListViewHelper.ListAdapterHolder<>(activity, channelList, signChannels, R.layout.netease_mpay__sign_channel_item, itemBinder);
    }

}
