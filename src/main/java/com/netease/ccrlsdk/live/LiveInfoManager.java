/*
 * Process-wide holder for the current live session. It keeps the stream, cover, quality, fan
 * counts, duration entries, room identity and duration listeners. updateFansNum records a baseline
 * count the first time after reset, then keeps the current count. It copies the count into
 * UserInfoController and posts FansNumUpdateEvent, which LivePersonActivity listens for. Duration
 * entries are summed into a total, which LiveEndActivity displays and reports. Quality is
 * converted to and from the integer codes 4, 5 and 6.
 */
package com.netease.ccrlsdk.live;

import meltefen.FansNumUpdateEvent;
import meltefen.ResourceHelper;
import meltefen.UserInfoController;

import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class LiveInfoManager {

    public static LiveInfoManager instance;

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    public static LiveInfoManager getInstance() {
        if (instance == null) {
            synchronized (LiveInfoManager.class) {
                if (instance == null) {
                    instance = new LiveInfoManager();
                }
            }
        }
        return instance;
    }

    public void onStatusChanged(int statusCode) {

    }

    public void onErrorChanged(int status) {

    }

    public int lastFansNum = -2;
    public int lastStatusCode = -2;
    public String streamUrl;
    public String coverUrl;
    /**
     * getQualityCode switches on this value, so it must not be null.
     */
    public LiveQuality liveQuality = LiveQuality.LIVE_QUALITY_ULTRA;

    /**
     * -1 means no fan count has been received since reset; updateFansNum replaces it with the
     * first count.
     */
    public int startFansNum = -1;
    public int currentFansNum = -1;
    public String  liveAnchorId;
    public String  liveRoomId;
    /**
     * Copy-on-write lists let the total be summed, and listeners be iterated, from a snapshot
     * while other code adds entries.
     */
    public CopyOnWriteArrayList<Long> durationSeconds = new CopyOnWriteArrayList<>();
    public boolean isLive;
    public  String liveRoomName;
    public CopyOnWriteArrayList<DurationListener> durationListeners = new CopyOnWriteArrayList<>();


    public boolean autoRestart = true;
    public boolean paused = false;

    /**
     * The title is persisted through UserConfig, not kept in this object, so it survives reset.
     */
    public void setLiveTitle(String title) {
        UserConfig.setLiveTitle(title);
    }

    public enum LiveQuality {
        LIVE_QUALITY_CUSTOM,
        LIVE_QUALITY_LOW,
        LIVE_QUALITY_MEDIUM,
        LIVE_QUALITY_HIGH,
        LIVE_QUALITY_ULTRA,
        LIVE_QUALITY_BLUERAY
    }

    /**
     * 总时长：单位：秒
     */
    public long getTotalDuration() {
        // Sums every entry and divides by 1000 with integer division: entries 1500 and 2600 give
        // 4100, then 4. An empty list gives 0.
        long total = 0l;
        for (long seconds : durationSeconds) {
            total += seconds;
        }
        return total / 1000;
    }

    public int getQualityCode() {
        return qualityToCode(liveQuality);
    }

    public String getFansIncrease() {
        // Example: start 120 and current 135 gives "15". A current count below the start gives
        // "0", and both at -1 give "0".
        if (currentFansNum >= startFansNum) {
            return "" + (currentFansNum - startFansNum);
        } else {
            return "0";
        }
    }

    public String getLiveTitle() {
        // The localized default room title is used when no title has been saved.
        String defaultTitle = ResourceHelper.getString(R.string.ccrlsdk_text_default_room_title);
        return UserConfig.getLiveTitle(defaultTitle);
    }


    /**
     * Clears fan counts, duration entries and registered listeners, and marks the session not
     * live. Quality, URLs, room identity, autoRestart and paused are left as they are.
     */
    public void reset() {

        startFansNum = -1;
        currentFansNum = -1;
        durationSeconds.clear();
        durationListeners.clear();
        isLive = false;

    }


    /**
     * Only codes 4, 5 and 6 map to a specific quality; any other code falls back to ULTRA.
     */
    public LiveQuality qualityFromCode(int code) {
        LiveQuality quality = LiveQuality.LIVE_QUALITY_ULTRA;
        switch (code) {
            case 4:
                quality = LiveQuality.LIVE_QUALITY_HIGH;
                break;
            case 5:
                quality = LiveQuality.LIVE_QUALITY_ULTRA;
                break;
            case 6:
                quality = LiveQuality.LIVE_QUALITY_BLUERAY;
                break;
        }
        return quality;
    }


    /**
     * CUSTOM, LOW and MEDIUM keep the default code 5, so converting them to a code and back yields
     * ULTRA.
     */
    public int qualityToCode(LiveQuality quality) {
        int liveCode = 5;
        switch (quality) {
            case LIVE_QUALITY_CUSTOM:
                break;
            case LIVE_QUALITY_LOW:
                break;
            case LIVE_QUALITY_MEDIUM:
                break;
            case LIVE_QUALITY_HIGH:
                liveCode = 4;
                break;
            case LIVE_QUALITY_ULTRA:
                liveCode = 5;
                break;
            case LIVE_QUALITY_BLUERAY:
                liveCode = 6;
                break;
        }
        return liveCode;
    }






    // 格式化直播时长（单位：秒）
    public String formatDuration(long totalSeconds) {
        // Splits a second count into hours, minutes within the hour and remaining seconds: 3725
        // gives 1, 2 and 5.
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(),"", hours, minutes, seconds);
    }


    public void updateFansNum(int num) {
        // Only the first count after reset becomes the baseline that getFansIncrease measures
        // from.
        if (startFansNum < 0) {
            startFansNum = num;
        }
        currentFansNum = num;

        UserInfoController.getInstance().followerNum = num;
        EventBus.getDefault().post(new FansNumUpdateEvent());
    }


    public interface DurationListener {
        void onDurationChanged(long totalSeconds);
    }


    /**
     * Applies the same hour, minute and second split as formatDuration to getTotalDuration.
     */
    public String getFormattedDuration() {
        long totalSeconds = getTotalDuration();
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;

        return String.format(Locale.getDefault(),"", hours, minutes, seconds);
    }
}
