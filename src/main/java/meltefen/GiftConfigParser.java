/*
 * Parses a gift configuration JSON object into GiftModel entries and stores the raw JSON through
 * GiftConfig. saveGiftConfigIfVersionMatches saves first and compares the version afterwards.
 * parseGiftConfig fills one map from the "conf" array and the optional "coopgame_gift" groups, so
 * sale ids and joined coop-game keys share a single key space.
 */
package meltefen;

import com.netease.cc.common.config.GiftConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.gift.model.GiftModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftConfigParser {

	public static boolean saveGiftConfigIfVersionMatches(JSONObject body, String version) {
		boolean isEqual = false;
		try {
			// The body is saved before the version is compared, so a body with a different version
			// still replaces the stored config. A null body throws inside the try, and the method
			// then returns false.
			if (StringUtil.isNotEmptyOrNull(body.toString())){
				GiftConfig.clearGiftConfig();
				GiftConfig.saveGiftConfig(body.toString());
			}
			String newVersion = body.optString("version","");
			if(newVersion.equals(version)){
				isEqual = true;
			}else{
				isEqual = false;
			}
		}catch (Exception e){

		}
		return isEqual;
	}

	public static Map<String,GiftModel> parseGiftConfig(JSONObject giftConfig){
		long timeParseStart = System.currentTimeMillis();
		Map<String,GiftModel> giftConfigMap = new HashMap<String, GiftModel>();
		try {
			// getJSONArray throws when "conf" is absent or is not an array. The catch below then
			// returns an empty map, so coop-game gifts are dropped too.
			JSONArray giftObj = giftConfig.getJSONArray("conf");
			if(giftObj != null && giftObj.length() > 0){
				JSONArray params = giftConfig.optJSONArray("default_moptions");
				for(int i = 0; i < giftObj.length(); i++){
					JSONObject curGift = giftObj.optJSONObject(i);
					if(curGift != null){
						GiftModel gift = new GiftModel();
						gift.saleId = curGift.optInt("saleid");
						gift.price = curGift.optInt("price");
						gift.name = curGift.optString("name");
						gift.picUrl = curGift.optString("pic");
						// The key is the sale id as text. A repeated sale id overwrites the
						// earlier entry, and a missing "saleid" gives the key "0".
						giftConfigMap.put(String.valueOf(gift.saleId),gift);

					}
				}
			}

			// A missing "coopgame_gift" is skipped, which keeps the gifts already parsed from
			// "conf".
			JSONObject coopgame_gift = giftConfig.optJSONObject("coopgame_gift");
			if(coopgame_gift != null) {
				Iterator<String> it = coopgame_gift.keys();
				while (it.hasNext()) {
					String key = it.next();
					JSONArray giftList = coopgame_gift.optJSONArray(key);
					if(giftList == null){
						continue;
					}
					for (int i = 0; i < giftList.length(); i++) {
						JSONObject giftObject = giftList.optJSONObject(i);
						if (giftObject != null) {
							String appid = giftObject.optString("appid");
							int giftid = giftObject.optInt("gift_id");
							GiftModel giftModel = new GiftModel();
							// The key is joined from appid, "_" and gift_id. A missing gift_id
							// contributes 0 through optInt.
							giftModel.coopGameId = StringUtil.join(new String[] { appid, "_", String.valueOf(giftid) });
							giftModel.picUrl = giftObject.optString("icon");
							giftModel.name = giftObject.optString("name");
							giftConfigMap.put(giftModel.coopGameId, giftModel);
						}
					}
				}
			}
			Log.d("GiftConfigHelper"," parseGiftConfig cost = " + (System.currentTimeMillis() -timeParseStart));
		} catch (JSONException e) {
			e.printStackTrace();
			return new HashMap<String,GiftModel>();
		}
		return giftConfigMap;
	}

	public static Map<String,GiftModel> giftModels = new HashMap<String,GiftModel>();
	public static void clearGiftConfigCache(){
		// A new map is assigned instead of clearing the old one, so code still holding the old
		// reference keeps its contents.
		giftModels = new HashMap<String,GiftModel>();
	}
}
