/*
 * Creates the download notification channel when a service attaches and removes the full-game
 * notification when it detaches; on Android O and later that channel has to exist before
 * ProgressNotifier's notifications can show.
 */
package lib.cloud.game.sdk.data.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import lib.cloud.game.sdk.utils.ProgressNotifier;

/**
 * Sets up the download notification channel for a service and clears its notifications when
 * the service goes.
 */
public class NotificationHelper {

    public void attach(Service service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            // The channel id doubles as its visible name, and low importance means no sound;
            // creating a channel that already exists does not add a second one.
            nm.createNotificationChannel(new NotificationChannel(ProgressNotifier.CHANNEL_ID,
                    ProgressNotifier.CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void detach(Service service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Only the full-game notification is removed; promoted-app notifications, which use
            // their own ids, stay.
            nm.cancel(ProgressNotifier.DOWNLOAD_ID);
        }
    }
}
