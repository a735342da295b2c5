/*
 * Handles the banner request result for the live settings screen. On success it takes the first
 * entry of data.banners, stores its link and title on the activity, and shows its picture in the
 * activity's banner view only when the stored link and the picture URL both pass
 * StringUtil.isNotEmptyOrNull. On failure it hides that view. It reads and writes the activity
 * only through static accessors on LiveSettingActivity.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 banner 的回调，成功时显示第一个 banner，失败时隐藏 banner
 */
public class BannerCallback extends JsonResponseConverter {
    public final LiveSettingActivity activity;

    public BannerCallback(LiveSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, int code) {
        // The response is cast to JSONObject without a check, so a response of another type throws
        // ClassCastException here rather than reaching the catch below.
        JSONObject object = (JSONObject) response;
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            JSONArray bannerArray = data.optJSONArray("banners");
            if (bannerArray != null && bannerArray.length() > 0) {
                try {
                    // Only the first banner is used and any further entries are ignored;
                    // getJSONObject throws if entry 0 is not an object, which the catch only logs.
                    JSONObject bannerObject = bannerArray.getJSONObject(0);
                    LiveSettingActivity.setBannerLink(this.activity, bannerObject.optString("link"));
                    LiveSettingActivity.setBannerTitle(this.activity, bannerObject.optString("title"));
                    String urlPicString = bannerObject.optString("picurl");
                    // The link is read back from the activity, not from the banner object; when
                    // this check fails the view's visibility is left as it was, not set to GONE.
                    if (StringUtil.isNotEmptyOrNull(LiveSettingActivity.getBannerLink(this.activity)) && StringUtil.isNotEmptyOrNull(urlPicString)) {
                        LiveSettingActivity.getBannerView(this.activity).setVisibility(View.VISIBLE);
                        ImageHelper.showImage(urlPicString, LiveSettingActivity.getBannerView(this.activity));
                    }
                } catch (JSONException exception) {
                    CLog.w("LiveSettingActivity", "requestBanner error", exception, new Object[0]);
                }
            }
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        LiveSettingActivity.getBannerView(this.activity).setVisibility(View.GONE);
    }
}
