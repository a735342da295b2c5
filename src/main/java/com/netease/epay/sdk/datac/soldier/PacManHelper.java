/*
 * Static entry point that routes Watch events either straight to upload or into the PacMan queue,
 * depending on the switch given to init. init must run first. It records the device id and switch,
 * registers a factory that initializes PacMan with the config below, and registers pacManAction
 * under the EPAY_SDK key. PacMan calls that action with queued event strings, which it sends as
 * one synchronous batch.
 */
package com.netease.epay.sdk.datac.soldier;

import android.content.Context;

import com.netease.epay.logs.pacman.Config;
import com.netease.epay.logs.pacman.PacMan;
import com.netease.epay.logs.pacman.PacManAction;
import com.netease.epay.sdk.datac.ParamsPool;
import com.netease.epay.sdk.datac.SoldierOver;
import com.netease.epay.sdk.datac.SoldierQueryIp;

import java.util.LinkedList;
import java.util.UUID;

public class PacManHelper {

    private static final int MODE_SIZE = 10;
    private static final Long CYCLE_TIME = 30000L;
    private static final int BATCH_SIZE = 50;
    private static final int MAX_DB_BATCH_SIZE = 1024 * 1024 * 5;

    private static boolean pacmanSwitch = false;
    private static String dev_uuid = null;
    private static final String PACMAN_ACTION_KEY = "EPAY_SDK";

    /**
     * Returned values: an interval of 30000 ms, batches of 50, and a maximum size of 1024*1024*5 =
     * 5,242,880; exceptions passed to handleException are discarded.
     */
    private static final Config config = new Config() {

        @Override
        public long executeInterval() {
            return CYCLE_TIME;
        }

        @Override
        public int batchSize() {
            return BATCH_SIZE;
        }

        @Override
        public long maxSize() {
            return MAX_DB_BATCH_SIZE;
        }

        @Override
        public void handleException(Exception e) {

        }
    };


    private static final PacManAction pacManAction = new PacManAction() {

        @Override
        public boolean execute(LinkedList<String> list) {
            // An empty or null batch reports success without a request; otherwise the event
            // strings become one envelope and the upload's result is returned.
            if (list != null && list.size() > 0)
                return SoldierHttp.upload(SoldierUtil.combineSoldier(list), true);
            return true;
        }

        @Override
        public int actionMode() {
            return MODE_SIZE;
        }
    };

    /**
     * @param pacmanSwitch pacman开关，true为开，false为关，默认为关
     *                     关闭状态下，直接在eat中上报
     *                     打开状态下，交给pacman上报
     *                     <p>
     *                     此外，如果调用页面有结束标识也可主动调用gg（as gameover）
     */
    public static void init(Context context, String uuid, boolean pacmanSwitch) {
        // PacMan.init receives the application context, not the context passed in here.
        final Context app = context.getApplicationContext();
        ParamsPool.appID = context.getPackageName();
        dev_uuid = uuid;
        PacManHelper.pacmanSwitch = pacmanSwitch;
        PacMan.setupFactory(new PacMan.Factory() {
            @Override
            public void run() {
                PacMan.init(app, config);
            }
        });
        PacMan.registerActions(PACMAN_ACTION_KEY, pacManAction);
    }

    public static void upLoadUrl(String sentryURL) {
        ParamsPool.sentryURL = sentryURL;
    }

    public static void gg() {
        if (pacmanSwitch) {
            PacMan.inst().gameOver(PACMAN_ACTION_KEY);
        }
    }

    public static void eat(Watch watch) {
        if (watch == null)
            return;
        Watch.Interceptor interceptor = watch.interceptor;
        // An interceptor returning true drops the event entirely.
        if (interceptor != null && interceptor.intercept(watch))
            return;
        if (pacmanSwitch) {
            String eventStr = watch.toJsonString();
            PacMan.inst().eat(PACMAN_ACTION_KEY, eventStr);
        } else {
            SoldierOver soldier = new SoldierOver(watch);
            soldier.upload();
        }
    }


    protected static String getDevId() {
        // Without an id from init, every call yields a fresh random UUID, so each envelope carries
        // a different device id.
        return dev_uuid == null ? UUID.randomUUID().toString() : dev_uuid;
    }

    public static void eatWithIpInfo(final Watch watch) {
        if (watch == null)
            return;
        new SoldierQueryIp() {
            @Override
            public void finish(String result) {

                // result is null when the IP query failed, and that null is still stored before
                // the event goes to eat.
                if (watch.extraInfo != null) {
                    watch.extraInfo.add("NSToolInfo", result);
                }
                eat(watch);
            }
        }.getIpInfo(SoldierHttp.getHttpClient());
    }

}
