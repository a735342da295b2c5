/*
 * Describes how one login channel is shown and handled: caching and refresh periods, which parts
 * of its entry are visible, guest and bind rules, providers and icon. Its methods turn these
 * settings into UI pieces: the channel icon resource from ChannelStyle, a network icon load that
 * falls back to that resource, and the guest bind tip text. After a login, it hands a background
 * preload of the channel's images to the account's image cache.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.PairListConfig;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.storage.ImageCache;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

import java.util.ArrayList;

public class LoginItemConfig {

    /**
     * Channel code; ChannelStyle uses it to pick the icon, and value 2 selects the guest bind
     * tips.
     */
    public int loginType;
    public String clientId;
    public String clientName;
    public long cacheDuration;
    public long refreshInterval;
    public boolean showIcon;
    public boolean showName;
    public boolean showTip;
    public boolean showLogo;
    public boolean allowGuest;
    public boolean allowSkip;
    public boolean hidden;
    /** Offered on this device: the channel is not hidden. */
    public boolean enabled;
    /** The carrier number may be prefetched for this channel. */
    public boolean supportsPrefetch;
    public boolean bindRequired;
    public String iconUrl;
    public String iconName;
    public boolean isDefault;
    public boolean needAgreement;

    /**
     * Guest bind tip text; when it is empty, getBindTips uses the default string resource instead.
     */
    private String bindTips;

    public PairListConfig providers;

    /**
     * Defaults for a channel built from its type alone: one-week cache and refresh periods, every
     * display flag on, empty tips and enabled; the other flags keep Java's false or null.
     */
    protected LoginItemConfig(int loginType) {
        this.loginType = loginType;
        this.cacheDuration = ONE_WEEK;
        this.refreshInterval = ONE_WEEK;
        this.showIcon = true;
        this.showName = true;
        this.showTip = true;
        this.showLogo = true;
        this.bindTips = "";
        this.enabled = true;
    }

    public LoginItemConfig(int loginType, String clientId, String clientName, long cacheDuration, long refreshInterval,
                           boolean showIcon, boolean showName, boolean showTip, boolean showLogo,
                           String bindTips, boolean allowGuest, boolean allowSkip, boolean needAgreement, boolean hidden,
                           boolean bindRequired, PairListConfig providers, String iconUrl, String iconName,
                           boolean isDefault) {
        this.loginType = loginType;
        this.clientId = clientId;
        this.clientName = clientName;
        this.cacheDuration = cacheDuration;
        this.refreshInterval = refreshInterval;
        this.showIcon = showIcon;
        this.showName = showName;
        this.showTip = showTip;
        this.showLogo = showLogo;
        this.bindTips = bindTips;
        this.allowGuest = allowGuest;
        this.allowSkip = allowSkip;
        this.needAgreement = needAgreement;
        this.hidden = hidden;
        // With this constructor, enabled is the inverse of hidden.
        this.enabled = !hidden;
        this.bindRequired = bindRequired;
        this.providers = providers;
        this.iconUrl = iconUrl;
        this.iconName = iconName;
        this.isDefault = isDefault;
    }

    public int getIconResId(Context activity) {
        return ChannelStyle.forChannel(activity, loginType).iconRes;
    }

    /**
     * 获取游客绑定提示语（为空时取本地默认值）
     */
    public String getBindTips(Activity activity) {
        // Text comes back only for login type 2 when the activity check here passes; then a null
        // or empty bindTips falls back to the default guest tip, and every other case returns
        // null.
        if (2 == loginType && !UiUtils.isActivityAlive(activity)) {
            return TextUtils.isEmpty(bindTips) ? PluginHelper.getString(activity, R.string.netease_mpay__login_guest_bind_tips_default) : bindTips;
        }
        return null;
    }

    /**
     * Returns providers.items itself, not a copy, and only when binding is required and providers
     * is set; otherwise null.
     */
    public ArrayList<StringPair> getProviderList() {
        return bindRequired && providers != null ? providers.items : null;
    }

    public void loadIcon(final Activity activity, String url, final ImageView into) {
        // Square size in pixels, taken from the avatar dimension resource.
        final int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_avatar);
        // The loader is keyed by clientId; when a load fails, the view shows the channel's own
        // icon resource.
        new ImageLoader2(clientId, size, size).setErrorResId(ChannelStyle.forChannel(activity, loginType).iconRes).load(activity, url, into);
    }

    public void reportLogin(final Context context, final String account) {
        // Skips the background work when clientName and clientId are both null or empty; if only
        // one of them is set, both are still passed to preload.
        if (!TextUtils.isEmpty(clientName) || !TextUtils.isEmpty(clientId)) {
            // 在线程池中执行
            ExecutorHolder.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on the executor's thread, so opening the account store does not block
                    // the caller.
                    final ImageCache cache = new AccountStore(context, account).getImageCache();
                    cache.preload(clientName);
                    cache.preload(clientId);
                }
            });
        }
    }

    /**
     * 604800 = 7 × 24 × 3600, one week counted in seconds.
     */
    private static final long ONE_WEEK = 604800;
}
