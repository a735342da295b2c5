package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's banner of the setting dialog: the first banner is shown, a failure hides it.
 */
public class GameInfoCallback extends JsonResponseConverter {
    public final LiveSettingDialogFragment fragment;

    public GameInfoCallback(LiveSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response, int code) {
        JSONObject object = (JSONObject) response;
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            JSONArray bannerArray = data.optJSONArray("banners");
            // Only the first banner is used; an empty or missing array leaves the banner as it is.
            if (bannerArray != null && bannerArray.length() > 0) {
                try {
                    JSONObject bannerObject = bannerArray.getJSONObject(0);
                    this.fragment.bannerUrl = bannerObject.optString("link");
                    this.fragment.bannerTitle = bannerObject.optString("title");
                    String urlPicString = bannerObject.optString("picurl");
                    // The image is shown only when both link and picture URL are set, otherwise
                    // its visibility stays as it was.
                    if (StringUtil.isNotEmptyOrNull(this.fragment.bannerUrl) && StringUtil.isNotEmptyOrNull(urlPicString)) {
                        this.fragment.bannerView.setVisibility(View.VISIBLE);
                        ImageHelper.showImage(urlPicString, this.fragment.bannerView);
                    }
                } catch (JSONException exception) {
                    CLog.w("LiveSettingDialogFragment", "requestBanner error", exception, new Object[0]);
                }
            }
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        // The failure hides the banner image; a success with no usable data does not.
        this.fragment.bannerView.setVisibility(View.GONE);
    }
}
