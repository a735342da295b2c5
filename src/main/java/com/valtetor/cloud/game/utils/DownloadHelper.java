/*
 * Keeps at most one dialog per kind (prompt, net, progress, hook, other) in a static map and shows
 * each on the activity currently on top; showing a dialog of a kind first dismisses and drops the
 * one held for that kind. Each show method returns without effect when no activity is on top, so
 * nothing is queued for later. Confirm-style prompts go through one builder with a cancel button,
 * and the caller's listeners are passed straight to it. The network-error prompt also runs a
 * one-minute countdown that reports the seconds left, and the methods that close the net slot
 * through the countdown helper cancel it too.
 */
package com.valtetor.cloud.game.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.widget.CloseGameDialog;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.CommonLoadingDialog;
import com.valtetor.cloud.game.widget.ContinueGameDialog;
import com.valtetor.cloud.game.widget.CustomHookTimeDialog;
import com.valtetor.cloud.game.widget.ExitDialog;
import com.valtetor.cloud.game.widget.FunctionGuideDialog;
import com.valtetor.cloud.game.widget.InstallDialog;
import com.valtetor.cloud.game.widget.NetUnavailableDialog;
import com.valtetor.cloud.game.widget.QueueDialog;
import com.valtetor.cloud.game.widget.UpdateDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;

import java.util.HashMap;
import java.util.Map;

import lib.common.android.util.EventReporter;

/**
 * Shows the cloud game's dialogs over the screen on top, one per kind: a new one of a kind
 * replaces the old. The prompts of the play flow (queue, play, network) can be closed by kind.
 */
public final class DownloadHelper {

    /**
     * Keys of the dialog map; each kind holds one dialog at a time, so two dialogs of the same
     * kind never show together, while dialogs of different kinds can stack.
     */
    private static final String PROMPT = "prompt";
    private static final String NET = "net";
    private static final String PROGRESS = "progress";
    private static final String HOOK = "hook";
    private static final String OTHER = "other";

    /**
     * Dialog shown last for each kind; a dialog closed by its own buttons stays in the map until
     * the next show or dismiss of its kind removes it.
     */
    private static final Map<String, Dialog> DIALOGS = new HashMap<>();
    /**
     * Running countdown of the network-error prompt, or null; kept so a second network error or a
     * dismiss can cancel it.
     */
    private static CountDownTimer netCountdown;

    private DownloadHelper() {
    }

    /**
     * Null when no activity is known; every caller checks for that before building a dialog.
     */
    private static Activity top() {
        return ActivityUtils.getTopActivity();
    }

    /**
     * The old dialog of the kind goes first, so a repeated show replaces the prompt instead of
     * stacking a second copy; the new one is recorded before show() so a later dismiss of the kind
     * finds it.
     */
    private static void show(String kind, Dialog dialog) {
        dismiss(kind);
        DIALOGS.put(kind, dialog);
        dialog.show();
    }

    /**
     * Removes the kind from the map whether or not its dialog is still showing, and calls
     * dismiss() only on one that is; an absent kind is a no-op.
     */
    private static void dismiss(String kind) {
        Dialog old = DIALOGS.remove(kind);
        if (old != null && old.isShowing()) {
            old.dismiss();
        }
    }

    /**
     * Two-button dialog whose confirm closes it; the cancel text is always the shared cancel
     * string, and a null listener is passed through as is.
     */
    private static void confirm(String kind, String message, String confirmText,
                                CommonDialog.ConfirmListener onConfirm, CommonDialog.CancelListener onCancel) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        show(kind, new CommonDialog.Builder(activity)
                .setMessage(message)
                .setDismissOnConfirm(true)
                .setConfirmText(confirmText)
                .setCancelText(StringUtils.getString(R.string.cancel))
                .setConfirmListener(onConfirm)
                .setCancelListener(onCancel)
                .create());
    }

    // ---- generic ----

    public static void showConfirm(String message, CommonDialog.ConfirmListener onConfirm, CommonDialog.CancelListener onCancel) {
        // showServerBusy and showInstalled come through here, so they share the other slot with
        // the rule, exit, picker and download dialogs, and one replaces another.
        confirm(OTHER, message, StringUtils.getString(R.string.mcg_confirm), onConfirm, onCancel);
    }

    public static void showRuleDialog(String title, String content) {
        Activity activity = top();
        if (activity != null) {
            show(OTHER, new FunctionGuideDialog(activity, title, content));
        }
    }

    /**
     * The progress slot is separate, so a loading dialog can sit over a dialog of another kind; a
     * second call replaces the first with the new message.
     */
    public static void showLoading(String message) {
        Activity activity = top();
        if (activity != null) {
            show(PROGRESS, new CommonLoadingDialog(activity, message));
        }
    }

    public static void dismissProgress() {
        dismiss(PROGRESS);
    }

    /**
     * Closes every kind and also stops the network countdown, which a plain dismiss of the net
     * slot would leave running.
     */
    public static void dismissAll() {
        for (String kind : new String[]{PROMPT, NET, PROGRESS, HOOK, OTHER}) {
            dismiss(kind);
        }
        stopNetCountdown();
    }

    /**
     * Before a blocking dialog shows, the others go.
     */
    public static void prepare() {
        // Only the prompt and other slots close; network, progress and hook dialogs stay up.
        dismiss(PROMPT);
        dismiss(OTHER);
    }

    // ---- play flow ----

    public static void showPlayPrompt(CommonDialog.ConfirmListener onPlay) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        // The dialog's onActionFinished is forwarded to onPlay, which is called without a null
        // check, so callers must pass a listener.
        show(PROMPT, new ContinueGameDialog(activity) {
            @Override
            public void onActionFinished() {
                onPlay.onConfirm();
            }
        });
    }

    public static void dismissPrompt() {
        dismiss(PROMPT);
    }

    /**
     * Shares the prompt slot with the play prompt and the retry, restart, error and quit confirms,
     * so the queue count replaces whichever of them is up, and each new count replaces the
     * previous queue dialog.
     */
    public static void showOnlineCount(int count) {
        Activity activity = top();
        if (activity != null) {
            show(PROMPT, new QueueDialog(activity, count));
        }
    }

    public static void showNetworkError() {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        // On its countdown expiry the dialog finishes the activity captured when it was shown, not
        // whatever is on top by then.
        show(NET, new NetUnavailableDialog(activity) {
            @Override
            public void onCountdownExpired() {
                activity.finish();
            }
        });
        // Any earlier countdown is cancelled first so two timers never report at once.
        stopNetCountdown();
        // Ticks once a second for 60 seconds, reporting whole seconds left; e.g. 42,500 ms left
        // reports 42 because the division truncates, and the finish reports 0.
        netCountdown = new CountDownTimer(60_000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                EventReporter.reportValue("net_countdown", (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                EventReporter.reportValue("net_countdown", 0);
            }
        }.start();
    }

    /**
     * Cancelling and clearing the field makes repeated calls harmless.
     */
    private static void stopNetCountdown() {
        if (netCountdown != null) {
            netCountdown.cancel();
            netCountdown = null;
        }
    }

    /**
     * Closes the net slot and stops the countdown together, which dismiss(NET) alone would not.
     */
    public static void dismissNetPrompt() {
        dismiss(NET);
        stopNetCountdown();
    }

    public static void showServerBusy() {
        showConfirm(StringUtils.getString(R.string.mcg_server_busy), null, null);
    }

    public static void showRetry(CommonDialog.ConfirmListener onRetry) {
        // The retry, restart, server-error and quit confirms all use the prompt slot and pass only
        // a confirm listener, no cancel listener.
        confirm(PROMPT, StringUtils.getString(R.string.mcg_connection_lost), StringUtils.getString(R.string.mcg_retry), onRetry, null);
    }

    public static void showRestartConfirm(CommonDialog.ConfirmListener onRestart) {
        confirm(PROMPT, StringUtils.getString(R.string.mcg_server_error), StringUtils.getString(R.string.mcg_restart), onRestart, null);
    }

    public static void showServerError(String message, CommonDialog.ConfirmListener onRetry) {
        confirm(PROMPT, message, StringUtils.getString(R.string.mcg_retry), onRetry, null);
    }

    public static void showQuitConfirm(CommonDialog.ConfirmListener onQuit) {
        confirm(PROMPT, StringUtils.getString(R.string.mcg_play_reset), StringUtils.getString(R.string.exit_confirm), onQuit, null);
    }

    public static void showExitConfirm(boolean noSpace, CommonDialog.ConfirmListener onExit) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        // onExit is called without a null check when the dialog's onExit fires; noSpace is handed
        // to the dialog unchanged.
        show(OTHER, new ExitDialog(activity, noSpace) {
            @Override
            public void onExit() {
                onExit.onConfirm();
            }
        });
    }

    public static void showPhotoPicker(CommonDialog.ConfirmListener onPick) {
        confirm(OTHER, StringUtils.getString(R.string.mcg_pick_photo), StringUtils.getString(R.string.mcg_confirm), onPick, null);
    }

    // ---- on-hook ----

    public static void showHookOption(String hookName, CommonDialog.ConfirmListener onConfirm) {
        // The hook confirm and the custom time dialog share the hook slot, so opening one closes
        // the other; the hook name is formatted into the message string.
        confirm(HOOK, StringUtils.getString(R.string.mcg_hook_confirm, hookName), StringUtils.getString(R.string.mcg_confirm), onConfirm, null);
    }

    public static void showCustomHookTime(CustomHookTimeDialog.HookTimeListener listener) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        CustomHookTimeDialog dialog = new CustomHookTimeDialog(activity);
        dialog.setHookTimeListener(listener);
        show(HOOK, dialog);
    }

    public static void showHookEndNotice() {
        // A toast rather than a dialog, so nothing is stored in the map and no top-activity check
        // is made.
        ToastUtils.showShort(StringUtils.getString(R.string.mcg_hook_started));
    }

    public static void dismissHookNotice() {
        // Also closes the progress slot, which may be up at the same time as a hook dialog.
        dismiss(HOOK);
        dismiss(PROGRESS);
    }

    // ---- multi-open ----

    public static void showCloseGameDialog(int closeType, CloseGameDialog.OnCloseListener listener) {
        Activity activity = top();
        if (activity != null) {
            show(OTHER, new CloseGameDialog(activity, closeType, listener));
        }
    }

    public static void showCloseCurrentGame(int closeType, CloseGameDialog.OnCloseListener listener) {
        // Same dialog and slot as showCloseGameDialog.
        showCloseGameDialog(closeType, listener);
    }

    public static void showCloseConfirmDialog(CommonDialog.ConfirmListener onConfirm) {
        confirm(OTHER, StringUtils.getString(R.string.mcg_close_other_game), StringUtils.getString(R.string.mcg_confirm), onConfirm, null);
    }

    public static void showCloseOtherGame(CommonDialog.ConfirmListener onConfirm) {
        showCloseConfirmDialog(onConfirm);
    }

    public static void showCreateGameDialog(CommonDialog.ConfirmListener onConfirm) {
        confirm(OTHER, StringUtils.getString(R.string.mcg_create_game), StringUtils.getString(R.string.mcg_confirm), onConfirm, null);
    }

    // ---- full-game download ----

    public static void startDownload() {
        // Only reports an event with value 0; it starts no transfer itself.
        EventReporter.reportValue("start_download", 0);
    }

    public static void showDownloadConfirm(CommonDialog.ConfirmListener onConfirm) {
        confirm(OTHER, GameConfig.getInstance().getTipText(), StringUtils.getString(R.string.mcg_download), onConfirm, null);
    }

    public static void showVerifyFail(CommonDialog.ConfirmListener onRetry) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        show(OTHER, new VerifyFailDialog(activity) {
            @Override
            public void onRetry() {
                onRetry.onConfirm();
            }
        });
    }

    /**
     * The downloaded file failed its check: it is dropped, to be fetched again.
     */
    public static void reset() {
        // Closes the prompt and other slots before deleting the file; the network, progress and
        // hook slots are left as they are.
        prepare();
        MicroApp.getInstance().deleteApkFile();
    }

    public static void retryDownload() {
        // Unlike reset, no dialog is closed; after the deletion only the start_download event is
        // reported.
        MicroApp.getInstance().deleteApkFile();
        startDownload();
    }

    public static void onDownloadFinished() {
        Activity activity = top();
        if (activity != null) {
            show(OTHER, new InstallDialog(activity));
        }
    }

    public static void showInstallConfirm(CommonDialog.ConfirmListener onInstall, CommonDialog.CancelListener onLater) {
        confirm(OTHER, StringUtils.getString(R.string.mcg_install_tip), StringUtils.getString(R.string.game_install_now), onInstall, onLater);
    }

    public static void showInstalled() {
        // Confirm launches the app named by the config's big package name; there is no cancel
        // action.
        showConfirm(StringUtils.getString(R.string.game_installed), () -> AppUtils.launchApp(GameConfig.getInstance().getBigPackageName()), null);
    }

    public static void showUpdate(String updateUrl) {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        // The start_download event is reported only when a top activity exists, since the early
        // return comes first; the dialog gets the config's apk path.
        startDownload();
        show(OTHER, new UpdateDialog(activity, GameConfig.getInstance().getApkPath()));
    }
}
