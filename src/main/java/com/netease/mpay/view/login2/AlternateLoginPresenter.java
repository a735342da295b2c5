/*
 * Renders the alternate no-user login page and fills its other-channel area from the first group
 * of the configured entry page. render runs the base rendering, turns the other-channel area on,
 * then hands that group to bindChannelList. bindChannelList picks a layout by the number of
 * visible entries and binds each entry to a slot. bindChannel and bindTextChannel wire a slot to
 * the callbacks: a click reports the entry's channel id through onChannelSelected, and
 * StatsTracker registers a view under that id.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

/**
 * Uses the same ChannelsParams and LoginTypeView as LoginPresenter, but builds on
 * NoneUserLoginPage instead of MobileLoginPage.
 */
public class AlternateLoginPresenter extends NoneUserLoginPage<LoginPresenter.ChannelsParams, LoginPresenter.LoginTypeView> {

    public AlternateLoginPresenter(Activity activity, LoginPresenter.ChannelsParams initData, LoginPresenter.LoginTypeView callbacks)  {
        super(activity, initData, callbacks);
    }

    /**
     * Fills one icon slot: the callback draws both the icon and the name, but only the icon takes
     * clicks. The slot is made visible only after it has been bound, and a null slot or entry
     * leaves it untouched.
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
        // The name view, not the clickable icon, is the one registered with the tracker, keyed by
        // the channel id converted to a string.
        StatsTracker.getInstance().trackViewClick(desc, StatsTracker.idToString(entry.channelId));
    }

    /**
     * Chooses a layout by the visible-entry count, handling only 1, 2, 3 or 4. Any other count,
     * such as zero or five, inflates nothing and leaves the area as it was.
     */
    private void bindChannelList(LoginEntry.EntryGroup entryGroup) {
        if(null == entryGroup) {
            return;
        }
        ArrayList<LoginEntry> entries = entryGroup.getVisibleEntries();
        switch (entries.size()) {
            // A single entry reuses the three-slot layout, hiding the first and third slots and
            // both spacers so that only the middle slot shows.
            case 1:
                View firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                firstChannels.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(0));
                break;
            // Two entries get their own two-slot layout, and no spacer visibility is changed.
            case 2:
                firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_two));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first), entries.get(0));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(1));
                break;
            case 3:
                firstChannels = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_first), entries.get(0));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_second), entries.get(1));
                bindChannel(firstChannels.findViewById(R.id.netease_mpay__login_other_channel_third), entries.get(2));
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                break;
            // Four entries use a layout whose first three slots are icons and whose fourth is
            // bound as a text slot. All three spacers are shown, one more than the three-entry
            // case.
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
    }

    /**
     * Binds the fourth entry as a text-style slot without calling showChannel, so the callback
     * does not draw it. The name view itself takes the click and gets a press highlight.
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
        // The base page renders first; the other-channel area is then shown even when the config
        // has no groups, in which case nothing is bound into it.
        super.render();
        setOtherChannelVisible(true);

        LoginEntry.EntryPage entryPage = initData.config;
        if(entryPage != null && entryPage.groups != null && entryPage.groups.size() > 0) {
            // Only the first group is bound, and any later groups are ignored.
            bindChannelList(entryPage.groups.get(0));
        }
    }
}
