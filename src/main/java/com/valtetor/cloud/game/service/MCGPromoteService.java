package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import lib.common.android.util.Logger;
import lib.common.android.util.SpUtils;
import lib.cloud.game.sdk.config.PromotionPathHelper;
import lib.cloud.game.sdk.config.SpeedConfig;
import lib.cloud.game.sdk.data.manager.config.GameConfig;
import lib.cloud.game.sdk.transfer.SpeedLimiter;
import lib.cloud.game.sdk.utils.IntentUtils;
import lib.cloud.game.sdk.utils.ProgressNotifier;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

public class MCGPromoteService extends Service {
    public PromoteBinder binder = new PromoteBinder();
    public long speed = 0;
    public long lastPing;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("--MCGDownloadService","--onBind");
        if (intent.hasExtra("extra_download_url")) {
            PromotionMaterial downloadPromote = (PromotionMaterial)
                    intent.getSerializableExtra("extra_download_url");
            startPromotionDownload(downloadPromote);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("--MCGDownloadService","--onStartCommand");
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

        String url = promotion.getContentMainUrl();
        initSpeed();
        SpeedLimiter manager = SpeedLimiter.getInstance();
        manager.setSpeed(speed);
        manager.download(url, new SpeedLimiter.DownloadCallback() {
            @Override
            public void onComplete(String url) {
                PromotionPathHelper.getInstance().getLocalPath(url);
                ProgressNotifier.updatePromotion(MCGPromoteService.this,
                        promotion, 0, true);
            }

            @Override
            public void onProgress(String url, int progress, float speed) {
                Logger.i("--MCGDownloadService","progress:" + progress + " speed:" + speed);
                PromotionPathHelper.getInstance().getLocalPath(url);
                ProgressNotifier.updatePromotion(MCGPromoteService.this,
                        promotion, progress, false);
                if (progress == 100) {
                    SpUtils.getInstance().putBoolean(PromotionPathHelper.getInstance().getLocalPath(url), true);
                    IntentUtils.openFile(MicroApp.getInstance(), PromotionPathHelper.getInstance().getLocalPath(url));
                }

            }

            @Override
            public void onError(String url) {
                SpeedLimiter.getInstance().cancel(url);
                ProgressNotifier.cancelPromotion(MCGPromoteService.this, url.hashCode());
            }
        });

    }

    public void adjustSpeed(long ping) {
        if (ping > SpeedConfig.getInstance().getSpeedThreshold()
                && lastPing > SpeedConfig.getInstance().getSpeedThreshold()) {

            speed = SpeedConfig.getInstance().increaseSpeed(speed);
        } else {
            speed = SpeedConfig.getInstance().decreaseSpeed(speed);
        }
        lastPing = ping;
        SpeedLimiter.getInstance().setSpeed(speed);

    }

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
