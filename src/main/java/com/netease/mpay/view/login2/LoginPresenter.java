/*
 * Renders the mobile login page and fills its other-channel area from the first group of the
 * configured entry page. It also defines ChannelsParams and LoginTypeView, which the alternate
 * no-user presenter uses as well. render runs the base rendering, shows the other-channel area,
 * and passes the first group to bindChannelList. That method inflates one of three layouts by how
 * many entries are visible and binds each to a slot. Clicking a bound slot sends the entry's
 * channel id to onChannelSelected.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

public class LoginPresenter extends MobileLoginPage<LoginPresenter.ChannelsParams, LoginPresenter.LoginTypeView> {

    public LoginPresenter(Activity activity, LoginPresenter.ChannelsParams initData, LoginPresenter.LoginTypeView callbacks) {
        super(activity, initData, callbacks);
    }

    /**
     * Binds an icon slot: showChannel draws the icon and name, and a click on the icon alone
     * reports the captured entry's channel id. The slot becomes visible after binding; a null slot
     * or entry skips everything.
     */
    private void bindChannel(View v, final LoginEntry entry) {
        if(null == v || null == entry) {
            return;
        }
        ImageView icon = v.findViewById(R.id.netease_mpay__login_type_icon);
        TextView desc = v.findViewById(R.id.netease_mpay__login_type_name);
        callbacks.showChannel(icon, desc ,entry);

        icon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onChannelSelected(entry.channelId);
            }
        }.enableCustomListener());
        v.setVisibility(View.VISIBLE);
        // Tracking is attached to the name view, not the clicked icon, with the channel id as a
        // string key.
        StatsTracker.getInstance().trackViewClick(desc, StatsTracker.idToString(entry.channelId));
    }

    /**
     * Supports exactly 1 to 4 visible entries. An empty list or five or more entries falls to the
     * default branch, so no layout is inflated and no channel is bound.
     */
    private void bindChannelList(LoginEntry.EntryGroup entryGroup) {
        if(null == entryGroup) {
            return;
        }
        ArrayList<LoginEntry> entries = entryGroup.getVisibleEntries();
        //<editor-fold defaultstate="collapsed" desc="绑定登录方式">
        switch (entries.size()) {
            // One entry goes in the middle slot of the three-slot layout; the first and third
            // slots and the first two spacers are hidden.
            case 1:
                View firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                firstChannels.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(0));
                break;
            // Two entries use a dedicated two-slot layout and leave the spacers as they are.
            case 2:
                firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_two));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first), entries.get(0));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(1));
                break;
            // Three entries fill the three-slot layout in list order and show the first two
            // spacers.
            case 3:
                firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first), entries.get(0));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(1));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_third), entries.get(2));
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                break;
            // Four entries fill three icon slots in order and put the fourth into a text-style
            // slot. All three spacers become visible.
            case 4:
                firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three_and_more));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first), entries.get(0));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(1));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_third), entries.get(2));
                bindTextChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_fourth_more), entries.get(3));
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_03).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        //</editor-fold>
    }

    /**
     * Text-style binding for the fourth entry: showChannel is not called, and the name view takes
     * the click and a press highlight itself.
     */
    private void bindTextChannel(View v, final LoginEntry entry) {
        if(null == v || null == entry) {
            return;
        }
        ImageView desc = v.findViewById(R.id.netease_mpay__login_type_name);
        desc.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onChannelSelected(entry.channelId);
            }
        }.enableCustomListener());
        UiUtils.addPressHighlight(desc);
        v.setVisibility(View.VISIBLE);
        StatsTracker.getInstance().trackViewClick(desc, StatsTracker.idToString(entry.channelId));
    }

    @Override
    void render() {
        // The base page's rendering runs before the channel area is shown and filled.
        super.render();
        //绑定其它登录渠道
        setOtherChannelVisible(true);

        // A null config, null group list or empty group list skips binding and leaves the shown
        // area empty; otherwise only group 0 is used.
        LoginEntry.EntryPage entryPage = initData.config;
        if(entryPage != null && entryPage.groups != null && entryPage.groups.size() > 0) {
            bindChannelList(entryPage.groups.get(0));
        }
    }

    /**
     * Passes the id pairs to LoginData and keeps the entry page that render reads. The config
     * field is package-private, and render reads it directly through initData.
     */
    public static class ChannelsParams extends LoginData<ChannelsParams> {
        LoginEntry.EntryPage config;
        public ChannelsParams(ArrayList<StringPair> ids, LoginEntry.EntryPage config) {
            super(ids);
            this.config = config;
        }
    }

    /**
     * Callback contract for both presenters: it extends the no-user and mobile login views, so one
     * implementation serves either page. It adds showChannel to draw an icon slot and
     * onChannelSelected to receive the clicked channel id.
     */
    public interface LoginTypeView extends NoneUserLoginPage.NoneUserLoginView, MobileLoginPage.MobileLoginView {

        /**
         * Called only for icon slots, and the first argument is the slot's icon view; a fourth
         * entry's text slot is never passed here.
         */
        void showChannel(View v, TextView text, LoginEntry entry);

        /**
         * Receives LoginEntry.channelId, the same value the tracker records in string form.
         */
        void onChannelSelected(int channelId);
    }
}
