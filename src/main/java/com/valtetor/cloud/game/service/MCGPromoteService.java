/*
 * Bound service that downloads promotional files. Binding with an extra_download_url intent extra
 * starts a download of that PromotionMaterial through SpeedLimiter, whose callbacks update a
 * per-promotion notification and, at 100 percent, mark the local path in preferences and open the
 * file. adjustSpeed and resetSpeed change the rate on SpeedLimiter.getInstance(), which
 * MCGDownloadService also sets.
 */
package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.manager.PromotionManager;
import lib.cloud.game.sdk.config.SpeedConfig;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import lib.cloud.game.sdk.transfer.SpeedLimiter;
import com.valtetor.cloud.game.utils.IntentUtils;
import lib.cloud.game.sdk.utils.ProgressNotifier;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

public class MCGPromoteService extends Service {
    public PromoteBinder binder = new PromoteBinder();
    public long speed = 0;
    public long lastPing;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.dTag("--MCGDownloadService","--onBind");
        // Android calls onBind only for the first binding with a matching intent and ignores
        // extras when matching, so a later bind carrying a different promotion does not start
        // another download.
        if (intent.hasExtra("extra_download_url")) {
            PromotionMaterial downloadPromote = (PromotionMaterial)
                    intent.getSerializableExtra("extra_download_url");
            startPromotionDownload(downloadPromote);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.dTag("--MCGDownloadService","--onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    public final void initSpeed() {
        if (TextUtils.equals(GameConfig.getInstance().getSpeedMode(), "2")) {
            speed = 0;
        } else {
            speed = SpeedConfig.getInstance().getInitialSpeed();
        }
    }

    public void startPromotionDownload(final PromotionMaterial promotion) {

        // The extra must hold a PromotionMaterial; a null value would throw here.
        String url = promotion.getContentMainUrl();
        initSpeed();
        SpeedLimiter manager = SpeedLimiter.getInstance();
        manager.setSpeed(speed);
        manager.download(url, new SpeedLimiter.DownloadCallback() {
            @Override
            public void onComplete(String url) {
                PromotionManager.getInstance().getLocalPath(url);
                ProgressNotifier.updatePromotion(MCGPromoteService.this,
                        promotion, 0, true);
            }

            @Override
            public void onProgress(String url, int progress, float speed) {
                LogUtils.iTag("--MCGDownloadService","progress:" + progress + " speed:" + speed);
                PromotionManager.getInstance().getLocalPath(url);
                ProgressNotifier.updatePromotion(MCGPromoteService.this,
                        promotion, progress, false);
                // Completion work happens only when progress is exactly 100: the local path is
                // stored as a true preference key, then opened with the application context.
                if (progress == 100) {
                    SPUtils.getInstance().put(PromotionManager.getInstance().getLocalPath(url), true);
                    IntentUtils.openFile(MicroApp.getInstance(), PromotionManager.getInstance().getLocalPath(url));
                }

            }

            @Override
            public void onError(String url) {
                SpeedLimiter.getInstance().cancel(url);
                // The notification is cancelled using an id derived from url.hashCode().
                ProgressNotifier.cancelPromotion(MCGPromoteService.this, url.hashCode());
            }
        });

    }

    /**
     * Same two-ping rule as MCGDownloadService.adjustSpeed, but with no running check; the result
     * is only written to the limiter.
     */
    public void adjustSpeed(long ping) {
        if (ping > SpeedConfig.getInstance().getSpeedThreshold()
                && lastPing > SpeedConfig.getInstance().getSpeedThreshold()) {

            speed = SpeedConfig.getInstance().decreaseSpeed(speed);
        } else {
            speed = SpeedConfig.getInstance().increaseSpeed(speed);
        }
        lastPing = ping;
        SpeedLimiter.getInstance().setSpeed(speed);

    }

    /**
     * lastPing is kept, so the next adjustSpeed still compares against the ping seen before the
     * reset.
     */
    public void resetSpeed(){
        speed = 0;
        SpeedLimiter.getInstance().setSpeed(0);
    }

    public class PromoteBinder extends Binder{

        public MCGPromoteService getService() {
            return MCGPromoteService.this;
        }
    }
}
