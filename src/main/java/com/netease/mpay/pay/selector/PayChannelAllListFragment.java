/*
 * Shows every payment channel in a RecyclerView and lets the user return to the shorter list. The
 * layout is decided in onAttach, before the view is built: landscape gets a two-column grid with
 * grid spacing, any other orientation a single column with list spacing. Selection is drawn by a
 * ChannelListAdapter built in onCreateView from the stored fields; before that exists,
 * updateSelected only records the key. The show-less control calls back the ShowLessListener given
 * to newInstance.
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

public class PayChannelAllListFragment extends Fragment {
    /**
     * Implemented by the host that swaps this full list back for the short one.
     */
    interface ShowLessListener {
        void onShowLess();
    }

    private Context context;
    private Resources resources;
    private String selectedKey;
    private List<OrderInit.PayChannel> payChannels;
    private String channelTitle;
    private PayChannelAdapter.OnChannelSelectedListener channelSelectListener;
    private ChannelListAdapter adapter;
    private ShowLessListener showLessListener;
    /**
     * Overwritten in onAttach from the orientation, so this default only holds before attach.
     */
    private boolean twoColumns = true;

    /**
     * Arguments are kept in fields, not in a Bundle, so an instance recreated through the
     * no-argument constructor has none of them.
     */
    public static PayChannelAllListFragment newInstance(String selectedKey,
                                                        List<OrderInit.PayChannel> payChannels,
                                                        String channelTitle,
                                                        PayChannelAdapter.OnChannelSelectedListener channelSelectListener,
                                                        ShowLessListener showLessListener) {
        Logger2.debug("PayChannelAllListFragment newInstance: " + channelTitle);
        PayChannelAllListFragment fragment = new PayChannelAllListFragment();
        fragment.selectedKey = selectedKey;
        fragment.payChannels = payChannels;
        fragment.channelTitle = channelTitle;
        fragment.channelSelectListener = channelSelectListener;
        fragment.showLessListener = showLessListener;

        return fragment;
    }

    private void setupLayout(RecyclerView list) {
        // Landscape: 2 columns with GridItemDecoration using space3 in both directions and 2 as
        // the span. Otherwise: 1 column with ListItemDecoration using space6.
        list.setLayoutManager(new GridLayoutManager(context, twoColumns ? 2 : 1));

        int space3 = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        int space6 = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        list.addItemDecoration(twoColumns ?
                new GridItemDecoration(space3, space3, 2) : new ListItemDecoration(space6));
    }

    /**
     * Before onCreateView the adapter does not exist, so the key is only stored. The stored key
     * is used whenever the view is created; it goes in channelTitle, the field the selector's
     * newInstance call fills with the selected key (selectedKey holds its session key).
     */
    public void updateSelected(String selectedKey) {
        this.channelTitle = selectedKey;
        // Once the view exists, the adapter is told directly, so the highlight moves without
        // rebuilding the list.
        if (adapter != null) {
            adapter.selectChannel(selectedKey);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        resources = context.getResources();
        // Computed here, before onCreateView, so setupLayout sees the orientation current at
        // attach time.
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
        View view = inflater.inflate(R.layout.netease_mpay__pay_channel_all_list, container, false);

        RecyclerView list = view.findViewById(R.id.netease_mpay__all_channel_list);
        setupLayout(list);
        // A fresh adapter is built each time the view is created, so it always starts from the
        // latest stored key and channel list.
        adapter = new ChannelListAdapter(context, selectedKey, payChannels,
                channelTitle, channelSelectListener, true);
        list.setAdapter(adapter);

        View back = view.findViewById(R.id.netease_mpay__show_less_channel);
        // The click listener is set on the view returned by UiUtils.expandTouchAreaDefault.
        // showLessListener is used as newInstance received it, so the caller must supply one.
        UiUtils.expandTouchAreaDefault(back).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLessListener.onShowLess();
            }
        }.enableCustomListener());

        return view;
    }
}
