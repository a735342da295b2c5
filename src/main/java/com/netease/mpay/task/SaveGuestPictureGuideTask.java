/*
 * Logs a stored account back in with its uid and token, applies the result, and for accounts of
 * loginType 2 may queue a bind prompt that runs before success is reported. onRequestSuccess
 * decides from the bind mode and the guide record whether to prompt, saves the record and fills
 * guideState. notifyCallback wraps the caller's LoginCallback, so a pending guideState turns
 * success into a bind alert. That alert can in turn offer to save a guest picture through the
 * stored GuideCallback. The caller's callback is kept in this task, while the base class receives
 * null.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.LoginManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.GuideRecord;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.storage.GuestManager;
import com.netease.mpay.storage.base.CachedImage;
import com.netease.mpay.storage.base.ScrambledCipherCache;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountLoginRequest;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.view.widget.UserSnapshot;
import com.netease.mpay.widget.Alerters;

import java.util.Date;

public class SaveGuestPictureGuideTask extends BaseLoginTask {

    interface GuideCallback {
        void onSuccess();
    }

    /**
     * onRequestSuccess fills this state and the callback wrapper reads it. uuid holds the text
     * shown in the bind alert, and allowSave decides whether declining the bind offers the
     * save-picture dialog.
     */
    private static class GuideState {
        boolean pending = false;
        String uuid = null;
        boolean allowSave = false;
        GuideCallback callback = null;

        GuideState() {
        }

        void setPending(String uuid, boolean allowSave, GuideCallback callback) {
            this.pending = true;
            this.uuid = uuid;
            this.allowSave = allowSave;
            this.callback = callback;
        }
    }

    public interface GuideListener {

        void onDone();
    }

    private Account account;
    private GuideState guideState;
    private GuideListener listener;

    public SaveGuestPictureGuideTask(Activity context, String appId, String key, Account account, boolean allowBackup, LoginCallback callback, GuideListener guideListener) {
        // A fresh LoginOption is used and the base class gets a null callback; the real callback
        // goes into the callback field and then into the wrapper in notifyCallback.
        super(context, appId, key, new LoginOption(), allowBackup, null);
        this.account = account;
        this.callback = callback;
        this.listener = guideListener;
        this.guideState = new GuideState();
    }


    /**
     * All of these must hold for the save-picture offer: the key shows a name, a guest uuid
     * exists, that uuid is not yet saved to media, scoped storage applies, and the guide was not
     * already completed.
     */
    private boolean shouldShowSaveGuestPictureGuide(GuestManager guestManager, LoginItemConfig loginItemConfig) {
        Logger2.log("Enter shouldShowSaveGuestPictureGuide");
        boolean showSaveGuestPictureGuide = true;

        boolean showName = loginItemConfig.showName;
        showSaveGuestPictureGuide = showName;

        String uuid = guestManager.getUuid();
        boolean hasUUID = !TextUtils.isEmpty(uuid);
        showSaveGuestPictureGuide = showSaveGuestPictureGuide && hasUUID;

        Logger2.log("shouldShowSaveGuestPictureGuide guest.getUUID() = " + uuid);
        // hasMediaUuid is only queried when a uuid exists.
        boolean hasUUIDSaved2Media = hasUUID && guestManager.hasMediaUuid(uuid);
        Logger2.log("shouldShowSaveGuestPictureGuide hasUUIDSaved2Media = " + hasUUIDSaved2Media);
        showSaveGuestPictureGuide = showSaveGuestPictureGuide && !hasUUIDSaved2Media;

        showSaveGuestPictureGuide = showSaveGuestPictureGuide && ScrambledCipherCache.isScopedStorage();

        GuideRecord guideRecord = guestManager.getInternalRecord();
        // saved is set by the GuideCallback once a picture has been stored, which ends the offer.
        boolean hasSaveGuestPictureGuided = guideRecord.saved;
        showSaveGuestPictureGuide = showSaveGuestPictureGuide && !hasSaveGuestPictureGuided;

        return showSaveGuestPictureGuide;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) throws ServerError.ReservedCodeException {
        // A missing account, uid or token cannot be logged in again, so it fails with the
        // expired-login message.
        if (account == null || TextUtils.isEmpty(account.uid) || TextUtils.isEmpty(account.token)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        rc.deliverAccount(account);

        // The request carries appId, uid, device id, token, key and extraInfo; the mobile flag is
        // true for loginType 7 or when MobileBasePayload.isMobileAccount says so.
        AccountLoginRequest loginRequest = new AccountLoginRequest(appId, account.uid,
                rc.userInfo.deviceId, account.token, key, account.extraInfo, 7 == account.loginType || MobileBasePayload.isMobileAccount(account));

        // Only loginType 1 also sends the account's JSON as extra params.
        if (1 == account.loginType) {
            loginRequest.putExtraParams(account.toJson(true));
        }
        return loginRequest;
    }

    @Override
    protected void notifyCallback(TaskResult<LoginStateResponse> loginStateResponseResult, final LoginCallback callback) {
        super.notifyCallback(loginStateResponseResult, new LoginCallback() {
            // The alert text is guideState.uuid. The bind button calls only listener.onDone, so on
            // that path the caller's callback gets no onSuccess.
            private void showBindAlert(final String uuid, final LoginStateResponse response) {
                Alerters guide2BindAlerters = new Alerters(context);
                guide2BindAlerters.setEventKeys("bind_alert", "bind", "skip");
                guide2BindAlerters.showDialogWhenForeground(guideState.uuid, PluginHelper.getString(context, R.string.netease_mpay__bind_immediately),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDone();
                            }
                        },
                        PluginHelper.getString(context, R.string.netease_mpay__try_next_time),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Skipping the bind offers the save-picture dialog only when
                                // allowSave was set and a GuideCallback exists; allow runs that
                                // callback before reporting success, and refuse just reports
                                // success.
                                if (guideState.allowSave && guideState.callback != null) {
                                    Alerters accessStorageAlerters = new Alerters(context);
                                    accessStorageAlerters.createDialog(PluginHelper.getString(context, R.string.netease_mpay__save_guest_photo_confirm),
                                            PluginHelper.getString(context, R.string.netease_mpay__allow),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The uuid picture is saved before the caller hears
                                                    // of success.
                                                    guideState.callback.onSuccess();
                                                    if (callback != null) {
                                                        callback.onSuccess(uuid, response);
                                                    }
                                                }
                                            },
                                            PluginHelper.getString(context, R.string.netease_mpay__refuse),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (callback != null) {
                                                        callback.onSuccess(uuid, response);
                                                    }
                                                }
                                            },
                                            false
                                    );
                                } else {
                                    if (callback != null) {
                                        callback.onSuccess(uuid, response);
                                    }
                                }
                            }
                        }, false);
            }

            @Override
            public void onFailure(ErrorCode errorCode, String errorMessage) {
                // Failures pass straight through with no prompt.
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String uuid, LoginStateResponse response) {
                // The prompt appears only if onRequestSuccess already set pending; otherwise
                // success is forwarded unchanged.
                if (guideState != null && guideState.pending) {
                    showBindAlert(uuid, response);
                } else {
                    if (callback != null) {
                        callback.onSuccess(uuid, response);
                    }
                }
            }
        });
    }

    @Override
    protected void onRequestSuccess(final RequestContext rc, final LoginStateResponse response) {
        // The account's hint is used only when the response lacks one.
        if (account.hint != null && response.hint == null) {
            response.hint = account.hint;
        }
        // loginType is copied onto the response only for loginType 26.
        if (26 == account.loginType) {
            response.loginType = account.loginType;
        }
        applyResultWithSession(rc, response, account, null, true);

        // The guide is considered only when a listener exists and the account has loginType 2,
        // using channel 2's item config.
        if (listener != null && 2 == account.loginType) {
            LoginItemConfig loginItemConfig = LoginChannels.load(context, appId).getChannelDetail(2);
            boolean needShow = false;
            // now is in epoch seconds (milliseconds divided by 1000), the unit lastShownTime is
            // stored in here.
            long now = new Date().getTime() / 1000;
            GuideRecord guideRecord = rc.session.getGuestManager().getInternalRecord();
            // bindMode 0 never prompts and bindMode 2 always does; any other value follows the
            // guide record.
            switch (account.bindMode) {
                case 0:
                    needShow = false;
                    break;

                case 2:
                    needShow = true;
                    break;

                default:
                    if (guideRecord.shown) {
                        // After a first prompt, it repeats when the user dismissed it and the icon
                        // is shown, or when more than refreshInterval seconds have passed since it
                        // was last shown.
                        needShow = (guideRecord.dismissed && loginItemConfig.showIcon) || (now - guideRecord.lastShownTime > loginItemConfig.refreshInterval);
                    } else {
                        // Start to count cache duration
                        if (guideRecord.lastShownTime <= 0) {
                            // The first login without a start time starts the clock, so with
                            // cacheDuration 86400 the first prompt waits for a login more than
                            // 86400 seconds later, unless dismissed and showIcon already hold.
                            guideRecord.lastShownTime = now;
                            rc.session.getGuestManager().saveInternal(guideRecord);
                        }
                        needShow = (guideRecord.dismissed && loginItemConfig.showIcon) || (now - guideRecord.lastShownTime > loginItemConfig.cacheDuration);
                    }
                    break;
            }
            if (needShow) {
                // Even when a prompt is due, nothing is queued unless LoginManager.checkBindable
                // agrees.
                if (LoginManager.getInstance().checkBindable(context, appId, key, null)) {
                    // The record is updated and saved before guideState is filled, which restarts
                    // the refreshInterval count from now and clears dismissed.
                    guideRecord.shown = true;
                    guideRecord.lastShownTime = now;
                    guideRecord.dismissed = false;
                    rc.session.getGuestManager().saveInternal(guideRecord);
                    // The pending state carries the bind tips text, whether the save-picture offer
                    // applies, and the callback that saves the guest uuid image.
                    guideState.setPending(loginItemConfig.getBindTips(context), shouldShowSaveGuestPictureGuide(rc.session.getGuestManager(), loginItemConfig), new GuideCallback() {
                        @Override
                        public void onSuccess() {
                            GuestManager guestManager = rc.session.getGuestManager();
                            String uuid = guestManager.getUuid();
                            // With no uuid there is nothing to save, and saved stays false.
                            if (!TextUtils.isEmpty(uuid)) {
                                UserSnapshot userSnapshot = UserSnapshot.getInstance(context);
                                // Saves the uuid with a rendered image of the key name, then
                                // marks the guide done so shouldShowSaveGuestPictureGuide stops
                                // offering it.
                                guestManager.saveUuid(uuid, new CachedImage(userSnapshot.renderText(response.channelName), response.channelName), true);
                                GuideRecord guideRecord = guestManager.getInternalRecord();
                                guideRecord.saved = true;
                                guestManager.saveInternal(guideRecord);
                            }
                        }
                    });
                }
            }
        }
    }

}
