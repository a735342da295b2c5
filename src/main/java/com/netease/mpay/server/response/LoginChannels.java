/*
 * Holds the server's login channel list as raw entries, a separate id ordering and per-channel
 * configs, and turns them into pages of grouped LoginEntry buttons. buildPage filters entries
 * through LoginEntry.isVisible and may split them into a main and an overflow group.
 * getVisibleEntries follows orderedIds instead of the entries order. findEntry and
 * getChannelDetail return fresh default objects rather than null. copy builds a second holder
 * whose lists and map share the same entry and config objects.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.LoginCache;
import com.netease.mpay.config.model.PairListConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LoginChannels extends BaseResponse {
    public long updateTime = -1;
    /** The server lists the channels itself (no one-pass prefetch decides the page). */
    public boolean enabled = false;
    public boolean flatLayout = false;
    public boolean pinned = false;
    public final ArrayList<LoginEntry> entries = new ArrayList<>();
    public final ArrayList<Integer> orderedIds = new ArrayList<>();
    public final HashMap<Integer, LoginItemConfig> channelDetails = new HashMap<>();

    public static LoginChannels load(Context context, String game) {
        return LoginCache.getInstance(context).getServerInfo(context, game);
    }

    /**
     * Prefers the config under channel id 7 and falls back to id 14, the two ids
     * LoginEntry.isAccountType treats as account type; null when neither id is stored.
     */
    public PairListConfig getMobileParams() {
        if (this.channelDetails == null) {
            return null;
        }
        LoginItemConfig item = this.channelDetails.get(7);
        if (item == null) {
            item = this.channelDetails.get(14);
        }
        return item != null ? item.providers : null;
    }

    public LoginEntry.EntryPage buildPage(Context context, boolean paged) {
        int count = entries.size();
        boolean hasQRCode = false;
        LoginEntry firstEntry;
        // Reads the raw first entry, before any reordering: the extra flag is set only when that
        // entry exists, is visible and has channel id 17.
        if (count > 0 && null != (firstEntry = entries.get(0)) && firstEntry.isVisible(context) && firstEntry.channelId == 17) {
            hasQRCode = true;
        }
        if (flatLayout) {
            LoginEntry.EntryPage page = new LoginEntry.EntryPage(true).setExtra(hasQRCode);
            LoginEntry.EntryGroup group = new LoginEntry.EntryGroup();
            ArrayList<LoginEntry> es = new ArrayList<>();
            for (LoginEntry e : entries) {
                if (null != e && e.isVisible(context)) {
                    es.add(e);
                }
            }
            group.entries = es;
            page.groups.add(group);
            return page;
        } else {
            LoginEntry.EntryPage page = new LoginEntry.EntryPage(false).setExtra(hasQRCode);
            ArrayList<LoginEntry> filteredEntries = new ArrayList<>();
            // Only the first visible account-type entry moves to the front; any later account-type
            // entry keeps its place.
            boolean accountAdded = false;
            for (LoginEntry e : entries) {
                if (null != e && e.isVisible(context)) {
                    if (e.isAccountType() && !accountAdded) {
                        filteredEntries.add(0, e);
                        accountAdded = true;
                        continue;
                    }
                    filteredEntries.add(e);
                }
            }
            // Splits only when an account entry is present and more than four entries are visible.
            // The main group takes the first totalSize - 1 entries plus a trailing createMore
            // entry, and the rest go to the second group. With six entries, unpaged gives main 3 +
            // more and second 3; paged gives main 4 + more and second 2.
            if (accountAdded && filteredEntries.size() > 4) {
                LoginEntry.EntryGroup mainGroup = new LoginEntry.EntryGroup();
                LoginEntry.EntryGroup moreGroup = new LoginEntry.EntryGroup();
                int totalSize = paged ? 5 : 4;
                for (int i = 0; i < filteredEntries.size(); ++i) {
                    if (i < totalSize - 1) {
                        mainGroup.entries.add(filteredEntries.get(i));
                    } else {
                        moreGroup.entries.add(filteredEntries.get(i));
                    }
                }
                mainGroup.entries.add(mainGroup.entries.size(), LoginEntry.createMore());
                page.groups.add(mainGroup);
                page.groups.add(moreGroup);
            } else {
                LoginEntry.EntryGroup group = new LoginEntry.EntryGroup();
                group.entries = filteredEntries;
                page.groups.add(group);
            }
            return page;
        }
    }

    public LoginEntry findEntry(int channelId) {
        for (LoginEntry e : this.entries) {
            if (null != e && e.channelId == channelId) {
                return e;
            }
        }
        // A miss returns a new non-primary entry, so isVisible on it is false and callers never
        // get null.
        return new LoginEntry(channelId);
    }

    /**
     * Ids with no matching entry get the findEntry default, which fails isVisible and is skipped,
     * as are null ids.
     */
    public ArrayList<LoginEntry> getVisibleEntries(Context context) {
        ArrayList<LoginEntry> list = new ArrayList<>();
        for (Integer channelId : orderedIds) {
            LoginEntry loginEntry = null;
            if (null != channelId) {
                loginEntry = findEntry(channelId);
            }
            if (null != loginEntry && loginEntry.isVisible(context)) {
                list.add(loginEntry);
            }
        }
        return list;
    }

    public void removeEntries(List<Integer> channelTypeList) {
        if (channelTypeList == null || channelTypeList.isEmpty()) {
            return;
        }
        // Removal goes through the iterator so the list can shrink during the walk; the int
        // channelId is boxed, so contains matches by Integer value.
        Iterator<LoginEntry> it = this.entries.iterator();
        while (it.hasNext()) {
            LoginEntry entry = it.next();
            // null entries are removed as well
            if (null != entry && !channelTypeList.contains(entry.channelId)) {
                continue;
            }
            it.remove();
        }
    }

    public boolean hasEntry(Context context, int channelId) {
        for (LoginEntry e : this.entries) {
            if (null != e && e.channelId == channelId && e.isVisible(context)) {
                return true;
            }
        }
        return false;
    }

    public LoginItemConfig getChannelDetail(int channelId) {
        LoginItemConfig item = this.channelDetails.get(channelId);
        // A missing id gets a new default config that is not put in the map, so each call builds
        // another.
        return item != null ? item : new LoginItemConfig(channelId);
    }

    /**
     * Shallow: the lists and map are new containers, but they hold the same LoginEntry and
     * LoginItemConfig objects, so changing an entry through one holder shows in the other.
     */
    public LoginChannels copy() {
        final LoginChannels newInfo = new LoginChannels();
        newInfo.updateTime = updateTime;
        newInfo.enabled = enabled;
        newInfo.flatLayout = flatLayout;
        newInfo.pinned = pinned;
        newInfo.entries.addAll(entries);
        newInfo.orderedIds.addAll(orderedIds);
        newInfo.channelDetails.putAll(channelDetails);
        return newInfo;
    }

    /**
     * Depends only on ChannelStyle for the id, not on this object's entries or configs.
     */
    public boolean isChannelAvailable(Context context, int channelId) {
        final ChannelStyle style = ChannelStyle.forChannel(context, channelId);
        return style.available;
    }

    @Override
    public Object clone() {
        // Delegates to copy instead of super.clone, so the result shares objects exactly as copy
        // does.
        return this.copy();
    }
}
