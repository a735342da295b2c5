/*
 * Reacts to the video-quality radio group on LiveSettingActivity. The checked button id picks a
 * LiveInfoManager quality, and then all three quality buttons are restyled through the activity's
 * static helpers. Each branch passes true for exactly one button, so only the chosen one is drawn
 * selected. Each button always keeps its own gradient pair: the simple button gets the high
 * gradients, the high button the super gradients and the original button the blue ones.
 */
package meltefen;

import android.widget.RadioGroup;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

public class LiveQualityListener implements RadioGroup.OnCheckedChangeListener {
    public final LiveSettingActivity activity;

    public LiveQualityListener(LiveSettingActivity liveSettingActivity) {
        this.activity = liveSettingActivity;
    }

    /**
     * RadioGroup calls this with the id of the newly checked button. The activity is stored at
     * construction so the static helpers can reach its views.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The simple button selects LIVE_QUALITY_HIGH.
        if (i == R.id.btn_simple_video_quality) {
            LiveSettingActivity.setLiveQuality(this.activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH);
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getSimpleQualityButton(this.activity), true, LiveSettingActivity.getHighGradient(this.activity), LiveSettingActivity.getHighPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getHighQualityButton(this.activity), false, LiveSettingActivity.getSuperGradient(this.activity), LiveSettingActivity.getSuperPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getOriginalQualityButton(this.activity), false, LiveSettingActivity.getBlueGradient(this.activity), LiveSettingActivity.getBluePortraitGradient(this.activity));
        } else if (i == R.id.btn_high_video_quality) {
            LiveSettingActivity.setLiveQuality(this.activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA);
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getSimpleQualityButton(this.activity), false, LiveSettingActivity.getHighGradient(this.activity), LiveSettingActivity.getHighPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getHighQualityButton(this.activity), true, LiveSettingActivity.getSuperGradient(this.activity), LiveSettingActivity.getSuperPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getOriginalQualityButton(this.activity), false, LiveSettingActivity.getBlueGradient(this.activity), LiveSettingActivity.getBluePortraitGradient(this.activity));
        } else {
            LiveSettingActivity.setLiveQuality(this.activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY);
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getSimpleQualityButton(this.activity), false, LiveSettingActivity.getHighGradient(this.activity), LiveSettingActivity.getHighPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getHighQualityButton(this.activity), false, LiveSettingActivity.getSuperGradient(this.activity), LiveSettingActivity.getSuperPortraitGradient(this.activity));
            LiveSettingActivity.applyQualityButton(this.activity, LiveSettingActivity.getOriginalQualityButton(this.activity), true, LiveSettingActivity.getBlueGradient(this.activity), LiveSettingActivity.getBluePortraitGradient(this.activity));
        }
    }
}
