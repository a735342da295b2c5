/*
 * Keeps the live-settings dialog's three video quality buttons in step with the radio group. Each
 * check change stores a quality level in the fragment, then repaints all three buttons, so exactly
 * one is passed true as selected. The fragment owns the quality value, the buttons and each
 * button's pair of drawables. This listener reaches them only through the fragment's static
 * accessors and updateQualityButton, so renaming or reordering those buttons in the fragment must
 * be mirrored in all three branches here.
 */
package meltefen;

import android.widget.RadioGroup;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

public class LiveQualityCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final LiveSettingDialogFragment fragment;

    public LiveQualityCheckListener(LiveSettingDialogFragment liveSettingDialogFragment) {
        this.fragment = liveSettingDialogFragment;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The id-to-quality mapping is not by name: the simple button selects LIVE_QUALITY_HIGH,
        // the high button selects LIVE_QUALITY_ULTRA, and everything else selects
        // LIVE_QUALITY_BLUERAY.
        if (id == R.id.btn_simple_video_quality) {
            LiveSettingDialogFragment.setQuality(this.fragment, LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH);
            // Every branch gives each button its own fixed drawable pair (simple with the high
            // pair, high with the super pair, original with the blue pair). Only the boolean
            // changes between branches, so a new button needs a call in every branch.
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getSimpleQualityButton(this.fragment), true, LiveSettingDialogFragment.getHighDrawable(this.fragment), LiveSettingDialogFragment.getHighPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getHighQualityButton(this.fragment), false, LiveSettingDialogFragment.getSuperDrawable(this.fragment), LiveSettingDialogFragment.getSuperPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getOriginalQualityButton(this.fragment), false, LiveSettingDialogFragment.getBlueDrawable(this.fragment), LiveSettingDialogFragment.getBluePDrawable(this.fragment));
        } else if (id == R.id.btn_high_video_quality) {
            LiveSettingDialogFragment.setQuality(this.fragment, LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA);
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getSimpleQualityButton(this.fragment), false, LiveSettingDialogFragment.getHighDrawable(this.fragment), LiveSettingDialogFragment.getHighPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getHighQualityButton(this.fragment), true, LiveSettingDialogFragment.getSuperDrawable(this.fragment), LiveSettingDialogFragment.getSuperPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getOriginalQualityButton(this.fragment), false, LiveSettingDialogFragment.getBlueDrawable(this.fragment), LiveSettingDialogFragment.getBluePDrawable(this.fragment));
        } else {
            LiveSettingDialogFragment.setQuality(this.fragment, LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY);
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getSimpleQualityButton(this.fragment), false, LiveSettingDialogFragment.getHighDrawable(this.fragment), LiveSettingDialogFragment.getHighPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getHighQualityButton(this.fragment), false, LiveSettingDialogFragment.getSuperDrawable(this.fragment), LiveSettingDialogFragment.getSuperPDrawable(this.fragment));
            this.fragment.updateQualityButton(LiveSettingDialogFragment.getOriginalQualityButton(this.fragment), true, LiveSettingDialogFragment.getBlueDrawable(this.fragment), LiveSettingDialogFragment.getBluePDrawable(this.fragment));
        }
    }
}
