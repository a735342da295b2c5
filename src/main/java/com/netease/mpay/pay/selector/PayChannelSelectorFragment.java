/*
 * Switches a payment-channel picker between a short main list and the full list. Both are child
 * fragments placed in one container and toggled with hide/show transactions. Each child is created
 * on first use; later switches only update and show it. Every switch sets showingAll and the
 * container height first, then tells listModeListener the new mode. The pick lives in
 * selectedChannel: main-list picks are recorded by the wrapping listener from newInstance, and
 * full-list picks go through selectChannel, which returns to the main list and refreshes it around
 * the pick.
 */
package com.netease.mpay.pay.selector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelSelectorFragment extends Fragment implements PayChannelAllListFragment.ShowLessListener,
        PayChannelMainListFragment.ShowMoreListener {

    private List<OrderInit.PayChannel> payChannels;
    private String sessionKey;
    /**
     * Caps the channels in the first main list. It starts at 0, so setVisibleCount must be called
     * before the view is created or that list comes out empty.
     */
    private int visibleCount;
    /**
     * Initial key from newInstance; getSelectedKey uses it only until a channel object has been
     * picked.
     */
    private String selectedKey;
    private PayChannelAdapter.OnChannelSelectedListener channelSelectListener;
    private ListModeListener listModeListener;
    private OrderInit.PayChannel selectedChannel = null;
    private View containerView;
    private PayChannelMainListFragment mainListFragment;
    private PayChannelAllListFragment allListFragment;
    /**
     * True while the full list is showing. updateContainerHeight reads it, so it is set before the
     * height is updated.
     */
    private boolean showingAll;
    /**
     * Set from the orientation in onAttach; it decides the shapes used by getPageChannels and
     * getVisibleChannels.
     */
    private boolean twoColumns = true;

    public interface ListModeListener {
        void onListModeChanged(boolean isAll);
    }

    public static PayChannelSelectorFragment newInstance(String sessionKey,
                                                         List<OrderInit.PayChannel> payChannels,
                                                         String selectedChannel,
                                                         PayChannelAdapter.OnChannelSelectedListener channelSelectListener,
                                                         ListModeListener listModeListener) {
        Logger2.debug("PayChannelSelector2Fragment newInstance: " + selectedChannel);
        PayChannelSelectorFragment fragment = new PayChannelSelectorFragment();
        fragment.sessionKey = sessionKey;
        fragment.payChannels = payChannels;
        fragment.selectedKey = selectedChannel;
        // The caller's listener is wrapped so each pick is stored as selectedChannel before being
        // forwarded.
        fragment.channelSelectListener = new PayChannelAdapter.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(OrderInit.PayChannel payChannel) {
                Logger2.debug("SelectorFragment onPayChannelSelected: " + payChannel);
                fragment.selectedChannel = payChannel;
                channelSelectListener.onChannelSelected(payChannel);
            }
        };
        fragment.listModeListener = listModeListener;

        return fragment;
    }

    private void selectChannel(OrderInit.PayChannel payChannel) {
        boolean refresh = true;
        // Compared by reference: picking the same object again skips the refresh but still brings
        // back the main list.
        if (payChannel == selectedChannel) {
            Logger2.debug("PayChannelSelector2Fragment update on the same payChannel");
            refresh = false;
        } else {
            selectedChannel = payChannel;
        }
        showMainList(refresh);
    }

    /**
     * Reads containerView, so this and every caller (selectChannelById, setChannels, the list
     * switches) only work after onCreateView.
     */
    private void showMainList(boolean refresh) {
        Logger2.debug("PayChannelSelector2Fragment showMainList");
        showingAll = false;
        updateContainerHeight();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (allListFragment != null) {
            fragmentTransaction.hide(allListFragment);
        }
        if (mainListFragment == null) {
            List<OrderInit.PayChannel> visibleChannels = getVisibleChannels();
            // The show-more control is hidden when the visible prefix already holds every channel.
            boolean hideShowMore = visibleChannels.size() == payChannels.size();
            mainListFragment = PayChannelMainListFragment.newInstance(sessionKey, visibleChannels,
                    getSelectedKey(), channelSelectListener, this)
                    .setHideShowMore(hideShowMore);
            fragmentTransaction.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, mainListFragment);
        } else {
            if (refresh) {
                // After the first build, the main list shows the page around the selection rather
                // than the leading prefix.
                mainListFragment.updateChannels(getPageChannels(), getSelectedKey());
            }
            fragmentTransaction.show(mainListFragment);
        }
        // commit only schedules the transaction, so the listener below runs before the swap takes
        // effect.
        fragmentTransaction.commit();

        listModeListener.onListModeChanged(showingAll);
    }

    private void updateContainerHeight() {
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(showingAll
                ? R.dimen.netease_mpay__pay_fragment_pay_channel_selector_all_height2
                : R.dimen.netease_mpay__pay_fragment_pay_channel_selector_main_height2);
        containerView.setLayoutParams(params);
    }

    /**
     * Mirrors showMainList. An existing full list only receives the current selected key before
     * being shown again.
     */
    private void showAllList() {
        Logger2.debug("PayChannelSelector2Fragment showAllList");
        showingAll = true;
        updateContainerHeight();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mainListFragment != null) {
            fragmentTransaction.hide(mainListFragment);
        }
        if (allListFragment == null) {
            allListFragment = PayChannelAllListFragment.newInstance(sessionKey, payChannels,
                    getSelectedKey(), new PayChannelAdapter.OnChannelSelectedListener() {
                        @Override
                        public void onChannelSelected(OrderInit.PayChannel payChannel) {
                            // Full-list picks go through selectChannel, which switches back to the
                            // main list.
                            selectChannel(payChannel);
                        }
                    }, this);
            fragmentTransaction.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, allListFragment);
        } else {
            allListFragment.updateSelected(getSelectedKey());
            fragmentTransaction.show(allListFragment);
        }
        fragmentTransaction.commit();

        listModeListener.onListModeChanged(showingAll);
    }

    // Returns the block of rows that ends at (or just after) the selected channel's row.
    private List<OrderInit.PayChannel> getPageChannels() {
        int columns = twoColumns ? 2 : 1;
        int rows = twoColumns ? 2 : 3;
        int maxIdx = payChannels.size() - 1;
        int selectedIdx = payChannels.indexOf(getSelectedChannel());
        // A selection that is not in the list, for example after setChannels swapped it, counts as
        // index 0.
        if (selectedIdx < 0) {
            selectedIdx = 0;
        }
        // The block starts at the selected row and spans rows rows, shifted back when fewer
        // remain. Landscape, 7 channels, selected 4: last = 3, cursor = 2 + 1 = 3, from = 2*2 = 4,
        // to = min(7, 8) = 7, giving indices 4 to 6. Portrait, 5 channels, selected 4: cursor =
        // min(4, 6) = 4, from = 2, to = 5. An empty list gives from 0, to 0.
        int last = (int) Math.ceil(1.0 * (maxIdx + 1) / columns) - 1;
        int cursor = (int) Math.ceil(1.0 * (selectedIdx + 1) / columns) - 1 + rows - 1;
        cursor = Math.min(last, cursor);
        int from = Math.max(0, cursor - rows + 1) * columns;
        int to = Math.min(maxIdx + 1, (cursor + 1) * columns);

        return payChannels.subList(from, to);
    }

    private List<OrderInit.PayChannel> getVisibleChannels() {
        // The shape differs from getPageChannels: landscape allows 2x2 = 4 channels and portrait
        // 1x3 = 3, further capped by visibleCount and the list size. For example, visibleCount 5
        // with 10 channels in portrait gives the first 3.
        int rows = twoColumns ? 2 : 1;
        int columns = twoColumns ? 2 : 3;
        int maxCount = Math.min(visibleCount, rows * columns);
        maxCount = Math.min(maxCount, payChannels.size());
        return payChannels.subList(0, maxCount);
    }

    private String getSelectedKey() {
        // The picked channel's type wins; before any pick, the key passed to newInstance is used.
        return selectedChannel != null ? selectedChannel.channelType : selectedKey;
    }

    public PayChannelSelectorFragment setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        return this;
    }

    @Override
    public void onShowLess() {
        // No refresh: coming back from the full list without a new pick leaves the main list as it
        // was.
        showMainList(false);
    }

    public void selectChannelById(String channelId) {
        OrderInit.PayChannel payChannel = OrderInit.findChannelInList(payChannels, channelId);
        // Ids that match no channel, or match a disabled one, are ignored.
        if (payChannel != null && payChannel.enabled) {
            selectChannel(payChannel);
        }
    }

    public void setChannels(ArrayList<OrderInit.PayChannel> channels) {
        payChannels = channels;
        // Swaps the channel list and refreshes the main list. The full list is dropped so that it
        // is built again from the new channels when next shown.
        if (allListFragment != null) {
            getChildFragmentManager().beginTransaction().remove(allListFragment).commit();
            allListFragment = null;
        }
        // The refresh recomputes the page from the new list; a selected channel missing from it
        // falls back to the first page.
        showMainList(true);
    }

    @Override
    public void onShowMore() {
        showAllList();
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Decided before onCreateView so the first main list gets the right shape.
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
        containerView = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_selector2, container, false);
        // The main list is added as soon as the container exists, so the view always opens on the
        // short list.
        showMainList(true);

        return containerView;
    }
}
