/*
 * Shows the first page of payment channels in a RecyclerView: a two-column grid when
 * UiUtils.isLandscape reports true, otherwise a single column. A show-more control and a fast
 * vertical fling both call ShowMoreListener so the owner can switch to the full list.
 * setHideShowMore turns both off and must be called before the view is created. updateChannels
 * swaps the channels and title, but reaches the adapter only after onCreateView has built it;
 * context, resources and column mode come from onAttach.
 */
package com.netease.mpay.pay.selector;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.channel.ChannelListAdapter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.view.widget.GridItemDecoration;
import com.netease.mpay.view.widget.ListItemDecoration;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

import java.util.List;

public class PayChannelMainListFragment extends Fragment {
    /**
     * Raised by the show-more control or by a fling, to ask for the full channel list.
     */
    interface ShowMoreListener {
        void onShowMore();
    }

    private Context context;
    private Resources resources;
    private String selectedKey;
    private List<OrderInit.PayChannel> payChannels;
    private String channelTitle;
    private PayChannelAdapter.OnChannelSelectedListener channelSelectListener;
    private ChannelListAdapter adapter;
    private ShowMoreListener showMoreListener;
    /**
     * Read in setupLayout and onCreateView, so changing it after the view exists does not affect
     * the current view.
     */
    private boolean hideShowMore;
    private boolean twoColumns = true;

    public static PayChannelMainListFragment newInstance(String selectedKey,
                                                         List<OrderInit.PayChannel> payChannels,
                                                         String channelTitle,
                                                         PayChannelAdapter.OnChannelSelectedListener channelSelectListener,
                                                         ShowMoreListener showMoreListener) {
        Logger2.debug("PayChannelMainListFragment newInstance: " + channelTitle);
        PayChannelMainListFragment fragment = new PayChannelMainListFragment();
        fragment.selectedKey = selectedKey;
        fragment.payChannels = payChannels;
        fragment.channelTitle = channelTitle;
        fragment.channelSelectListener = channelSelectListener;
        fragment.showMoreListener = showMoreListener;

        return fragment;
    }

    /**
     * Uses the same decorations as the full list: two spans with space_3 gaps, or one column with
     * space_6 between rows.
     */
    private void setupLayout(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this.context, twoColumns ? 2 : 1));

        int space3 = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        int space6 = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        list.addItemDecoration(twoColumns ?
                new GridItemDecoration(space3, space3, 2) : new ListItemDecoration(space6));

        if (!hideShowMore) {
            // a strong vertical fling opens the full channel list
            final int flingThreshold = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            list.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    // Velocity is compared by absolute value, so upward and downward flings both
                    // count; with a threshold of 60, a velocity of -80 triggers and 40 does not.
                    if (Math.abs(velocityY) > flingThreshold) {
                        showMoreListener.onShowMore();
                    }

                    // Returning false leaves the fling unconsumed, so the list still scrolls
                    // normally while the owner is told.
                    return false;
                }
            });
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public PayChannelMainListFragment setHideShowMore(boolean hideShowMore) {
        this.hideShowMore = hideShowMore;
        return this;
    }

    /**
     * The new values are stored even before the adapter exists, so a view built later starts from
     * them; once the adapter exists, it is updated in place.
     */
    public void updateChannels(List<OrderInit.PayChannel> channels, String title) {
        payChannels = channels;
        channelTitle = title;
        if (adapter != null) {
            adapter.updateChannels(payChannels, channelTitle);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        this.resources = context.getResources();
        // Two columns only in landscape; the mode is read once per attach.
        twoColumns = UiUtils.isLandscape(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netease_mpay__pay_channel_main_list, container, false);

        RecyclerView list = v.findViewById(R.id.netease_mpay__main_channel_list);
        setupLayout(list);
        adapter = new ChannelListAdapter(context, selectedKey, payChannels, channelTitle,
                channelSelectListener);
        list.setAdapter(adapter);

        View more = v.findViewById(R.id.netease_mpay__show_more_channel);
        if (hideShowMore) {
            // INVISIBLE rather than GONE hides the control but keeps its space in the layout.
            more.setVisibility(View.INVISIBLE);
        } else {
            // When shown, the control gets an enlarged touch area and a SafeClickListener that
            // calls showMoreListener.
            UiUtils.expandTouchAreaDefault(more).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    showMoreListener.onShowMore();
                }
            }.enableCustomListener());
        }

        return v;
    }
}
