/*
 * Logs in on the login channel with id 2. When that channel's config asks for it, the flow first
 * requests external storage write permission and, on scoped-storage devices, a one-time media URI
 * access prompt, then hands over to LoginHelper.finish. The constructor reads the channel's
 * enabled state and two display flags from the cached LoginChannels. start reports an error
 * through the callback if the channel is disabled. Otherwise it requests the permission when
 * needed and continues to checkPermissionsAndLogin whether the user grants or denies it.
 * skipPermission, called before start, bypasses both prompts.
 */
package com.netease.mpay;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.FileNames;
import com.netease.mpay.storage.MediaStore2;
import com.netease.mpay.storage.base.ScrambledCipherCache;
import com.netease.mpay.storage.cache.base.media.MediaUriResolver;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.LoginHelper;
import com.netease.mpay.task.api.ApiError;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

/**
 * 权限检查和登录流程封装
 */
public class PermissionLoginFlow {

    private Activity activity;
    private String appId;
    private String channel;
    private MpayConfig mpayConfig;
    private BaseLoginTask.LoginCallback callback;
    /**
     * Fixed at construction from channel 2's entry; when false, start only reports an error.
     */
    private final boolean channelAvailable;
    /**
     * Taken from the channel's showName flag and decides whether the permission and media prompts
     * run.
     */
    private boolean permissionNeeded;
    /**
     * Taken from the channel's showTip flag and picks item mode 3 instead of 2 for the permission
     * request.
     */
    private final boolean guestMode;
    private LoginHelper loginHelper;

    public PermissionLoginFlow(Activity activity, String appId, String channel, 
                               MpayConfig mpayConfig, BaseLoginTask.LoginCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.mpayConfig = mpayConfig;
        this.callback = callback;

        LoginChannels loginChannels = LoginChannels.load(activity, appId);
        channelAvailable = loginChannels.findEntry(2).enabled;

        LoginItemConfig loginItemConfig = loginChannels.getChannelDetail(2);
        permissionNeeded = loginItemConfig.showName;
        guestMode = loginItemConfig.showTip;
        
        loginHelper = new LoginHelper(activity, appId, this.channel, callback);
    }

    /**
     * On the scoped-storage branch, prepare runs before the prompt and finish runs after it. If
     * the stored FilterConfig says the prompt was already shown, finish runs at once.
     */
    private void checkPermissionsAndLogin() {
        if (permissionNeeded && ScrambledCipherCache.isScopedStorage()) {
            loginHelper.prepare();
            FileNames fileNames = new AccountStore(activity, appId).getFileNames();
            FilterConfig filterConfig = fileNames.getFilterConfig();
            if (filterConfig.mediaPromptShown) {
                loginHelper.finish();
                return;
            }
            // The flag is saved before the request, so the prompt is not offered again even if the
            // request never calls back.
            filterConfig.mediaPromptShown = true;
            MediaStore2 mediaStore = new MediaStore2(activity, appId, 0);
            // If the query returns null, the uri stays null and the stored label is left
            // unchanged.
            MediaUriResolver.ImageResult queryResult = mediaStore.queryMedia(null);
            Uri uri = null;
            if (queryResult != null) {
                uri = queryResult.uri;
                filterConfig.label = queryResult.label;
            }
            fileNames.setFilterConfig(filterConfig);
            PermissionUtils.requestUriAccess(activity, appId, channel, mpayConfig, 
                uri, new UriAccessActivity.FinishCallback() {
                    @Override
                    public void onFinish() {
                        loginHelper.finish();
                    }
                });
        } else {
            loginHelper.finish();
        }
    }

    /**
     * Returns this for chaining; it only has an effect when called before start.
     */
    public PermissionLoginFlow skipPermission() {
        permissionNeeded = false;
        return this;
    }

    public void start() {
        // A disabled channel ends the flow here, and does so silently when the callback is null.
        if (!channelAvailable) {
            if (callback != null) {
                callback.onFailure(ApiError.ErrorCode.ERR_DEFAULT, 
                    PluginHelper.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            }
        } else if (permissionNeeded) {
            PermissionUtils.requestPermissions(activity, appId, channel, mpayConfig,
                new ArrayList<PermissionUtils.PermissionItem>() {
                    {
                        add(new PermissionUtils.PermissionItem(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 
                            R.string.netease_mpay__login_guest_login_confirm,
                            R.string.netease_mpay__permission_reject_warning_write_sdcard, 
                            guestMode ? 3 : 2));
                    }
                }, true, new PermissionActivity2.PermissionCallback() {
                    // Granting and denying both continue, so a refusal does not stop the login.
                    @Override
                    public void onGranted() {
                        checkPermissionsAndLogin();
                    }

                    @Override
                    public void onDenied(String permission) {
                        checkPermissionsAndLogin();
                    }
                });
        } else {
            checkPermissionsAndLogin();
        }
    }
}
