/*
 * Builds and posts the download notifications on the channel NotificationHelper creates, with one
 * fixed id for the full game and one id per promoted app derived from its url's hash. Every
 * notification sends its tap as a broadcast to the click receiver, which is addressed by class
 * name.
 */
package lib.cloud.game.sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.StringUtils;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

/**
 * Download progress notifications; a tap goes to MicroClientNotificationClickReceiver.
 */
public final class ProgressNotifier {

    public static final String CHANNEL_ID = "mcg_download";
    /**
     * Shared by updateProgress and showSlowTip, so each replaces the other, and cancelled by
     * NotificationHelper.detach.
     */
    public static final int DOWNLOAD_ID = 0x6c6;
    private static final String CLICK_RECEIVER = "com.valtetor.cloud.game.receiver.MicroClientNotificationClickReceiver";

    private ProgressNotifier() {
    }

    private static Notification.Builder builder(Context context) {
        // Before Android O no channel exists, so the plain builder is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        Intent click = new Intent().setClassName(context, CLICK_RECEIVER);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE));
        return builder;
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, notification);
        }
    }

    /**
     * start is passed as the indeterminate flag, so true shows a moving bar instead of the
     * percent; a progress of 100 or more switches the title to finished.
     */
    public static void updateProgress(Context context, int progress, boolean start) {
        notify(context, DOWNLOAD_ID, builder(context)
                .setContentTitle(StringUtils.getString(progress >= 100 ? R.string.mcg_download_finished : R.string.mcg_downloading))
                .setProgress(100, progress, start)
                .setOnlyAlertOnce(true)
                .build());
    }

    /**
     * Replaces the progress notification under the same id; auto-cancel removes it once it is
     * tapped.
     */
    public static void showSlowTip(Context context) {
        notify(context, DOWNLOAD_ID, builder(context)
                .setContentTitle(StringUtils.getString(R.string.mcg_download_finished))
                .setContentText(StringUtils.getString(R.string.mcg_install_tip))
                .setAutoCancel(true)
                .build());
    }

    public static void updatePromotion(Context context, PromotionMaterial promotion, int progress, boolean done) {
        String url = promotion.getContentMainUrl();
        // A null url falls back to id 0, and cancelPromotion must be given the same id to remove
        // it; when done, a max of 0 without the indeterminate flag leaves the notification with no
        // bar.
        notify(context, url == null ? 0 : url.hashCode(), builder(context)
                .setContentTitle(promotion.getPromotionPkgName())
                .setProgress(done ? 0 : 100, progress, false)
                .setOnlyAlertOnce(true)
                .build());
    }

    public static void cancelPromotion(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
