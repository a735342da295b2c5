/*
 * Builds the grid of other sign-in channels inside the page's entrance container. With six entries
 * or fewer it inflates one grid list; with more it builds a swipeable pager of six-slot grids and
 * a row of indicator dots that follows the selected page. Each grid is a RecyclerView whose
 * adapter passes clicks and item binding to the page callbacks, and each grid's items are also
 * registered with the stats tracker by channel id. The mode chooses whether the logo or the bind
 * title is visible.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.view.widget.ItemSpacingDecoration;
import com.netease.mpay.view.widget.LoginEntranceAdapter;
import com.netease.mpay.view.widget.ViewListPagerAdapter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPage extends BaseLoginView<ChannelListPage.ChannelListData, ChannelListPage.ChannelListView> {

    /**
     * Largest number of entries one grid holds. Up to this many entries get a single list; more
     * entries are split into pager pages of exactly this many slots.
     */
    private final int pageSize = 6;
    /**
     * A grid uses two columns only when it has more than this many items: 3 entries give 1 column
     * and 4 give 2. Padded pager pages always hold six items, so they always use two columns.
     */
    private final int twoColumnMinSize = 3;

    public static class ChannelListData {
        LoginMode mode;
        ArrayList<LoginEntry> entries;

        public ChannelListData(LoginMode mode, ArrayList<LoginEntry> entries) {
            this.mode = mode;
            this.entries = entries;
        }
    }

    public enum LoginMode {
        LOGIN, BIND
    }

    public interface ChannelListView extends LoginErrorListener {
        void onEntryClick(int type);

        void onEntryBind(View btn, TextView text, LoginEntry entry);
    }

    public ChannelListPage(Activity activity, ChannelListData data, ChannelListView view) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_more_channel), data, view);
    }

    @Override
    void render() {
        // A null entry list counts as zero, so render returns before inflating anything and leaves
        // the container empty.
        int listCount = initData.entries!=null ? initData.entries.size() : 0;
        if(listCount<1){//防止异常情况下其它渠道登录为空时，显示一个空页面
            return;
        }

        // Example: 6 entries take the single-list path; 7 entries take the pager path and give two
        // pages.
        if (listCount <= pageSize) {
            showListLayout();
        } else {
            showPagerLayout();
        }

        // If mode is null, neither branch runs and the logo and title keep their visibility from
        // the layout.
        if (LoginMode.BIND == initData.mode) {
            rootView.findViewById(R.id.netease_mpay__login_logo).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__bind_title).setVisibility(View.VISIBLE);
        } else if (LoginMode.LOGIN == initData.mode) {
            rootView.findViewById(R.id.netease_mpay__login_logo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.netease_mpay__bind_title).setVisibility(View.GONE);
        }
    }

    private void bindEntryList(View rootView, List<LoginEntry> list) {
        RecyclerView rv = rootView.findViewById(R.id.netease_mpay__login_entrance_list);
        rv.setLayoutManager(new GridLayoutManager(activity, list.size() > twoColumnMinSize ? 2 : 1));
        ChannelEntryAdapter adapter = new ChannelEntryAdapter(list);
        rv.setAdapter(adapter);
        // This stats list runs parallel to the adapter's items. Null padding slots get an empty
        // string so that positions still line up with the rows.
        ArrayList<String> data = new ArrayList<String>();
        for (LoginEntry entry : list) {
            if (entry != null) {
                data.add(StatsTracker.idToString(entry.channelId));
            } else {
                data.add("");
            }
        }
        StatsTracker.getInstance().trackRecyclerView(rv, data);

        Resources res = activity.getResources();
        // bindEntryList runs once for each newly inflated view, so each RecyclerView gets exactly
        // one spacing decoration.
        rv.addItemDecoration(new ItemSpacingDecoration(res.getDimensionPixelSize(R.dimen.netease_mpay__space_20), res.getDimensionPixelSize(R.dimen.netease_mpay__space_8)));
        rv.setHasFixedSize(true);
    }

    private void showListLayout() {
        ViewGroup container = rootView.findViewById(R.id.netease_mpay__login_entrance_container);
        // This local rootView shadows the field. The container is found in the page's root, and
        // the list is bound in the newly inflated layout.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list, null);
        container.addView(rootView);
        bindEntryList(rootView, initData.entries);
    }

    private void showPagerLayout() {
        ViewGroup container = rootView.findViewById(R.id.netease_mpay__login_entrance_container);
        // This local rootView again shadows the field, so the pager and the dot row below are
        // looked up in the inflated pager layout.
        final View rootView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_pager, null);
        container.addView(rootView);

        List<View> views = new ArrayList<>();
        // The counter advances by pageSize at the end of each pass. Example: 14 entries give the
        // slices [0,6) and [6,12), then [12,14) padded with four nulls.
        for (int i = 0; i < initData.entries.size(); ) {
            View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list_in_page, null);
            List<LoginEntry> entries = null;
            if (i + pageSize > initData.entries.size()) {
                // Pad the last page with empty slots so every page has the same grid
                entries = new ArrayList<>();
                entries.addAll(initData.entries.subList(i, initData.entries.size()));
                int index = entries.size();
                while (index < pageSize) {
                    entries.add(null);
                    ++index;
                }
            } else {
                // A full page uses a subList view of initData.entries rather than a copy.
                entries = initData.entries.subList(i, i + pageSize);
            }
            i += pageSize;
            bindEntryList(view, entries);
            views.add(view);
        }
        ViewPager pager = rootView.findViewById(R.id.netease_mpay__login_entrance_pager);
        final LinearLayout dotContainer = rootView.findViewById(R.id.netease_mpay__login_entrance_dots);

        Resources res = activity.getResources();
        int linearLayoutSize = res.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        int linearLayoutMargin = res.getDimensionPixelSize(R.dimen.netease_mpay__space_9);
        // One dot is added per page. Every dot after the first gets a left margin, so the first
        // dot sits flush.
        for (int i = 0; i < views.size(); ++i) {
            View view = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linearLayoutSize, linearLayoutSize);
            params.setMargins(i > 0 ? linearLayoutMargin : 0, 0, 0, 0);
            view.setLayoutParams(params);
            dotContainer.addView(view);
        }
        // Dots are styled with the first page selected before the adapter is set, which matches
        // the pager's starting position.
        updateDots(dotContainer, 0);
        pager.setAdapter(new ViewListPagerAdapter<View>(views));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(dotContainer, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Gives the dot at index selectedPage the selected drawable and every other dot the unselected
     * one. It does nothing if the activity is no longer alive or the container is null.
     */
    private void updateDots(LinearLayout container, int selectedPage) {
        if (!UiUtils.isActivityAlive(activity) || null == container) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); ++i) {
            View view = container.getChildAt(i);
            if (null != view) {
                UiUtils.setBackgroundResourceOrDrawable(activity, view, selectedPage == i ? R.drawable.netease_mpay__dot_icon_page_selected : R.drawable.netease_mpay__dot_icon_page_un_selected, true);
            }
        }
    }

    /**
     * Grid adapter that passes item clicks, which carry the channel value, and per-item binding
     * straight to the page callbacks.
     */
    private class ChannelEntryAdapter extends LoginEntranceAdapter {

        ChannelEntryAdapter(List<LoginEntry> entries) {
            super(activity, entries);
        }

        @Override
        public void onItemClick(int channel) {
            callbacks.onEntryClick(channel);
        }

        @Override
        public void bindItem(View convertView, TextView loginBtn, LoginEntry entry) {
            callbacks.onEntryBind(convertView, loginBtn, entry);
        }

    }
}
