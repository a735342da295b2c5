package meltefen;

import android.content.Context;

import org.json.JSONObject;

/**
 * The online gift config: stored whole, accepted when it carries the announced version.
 */
public class GiftConfigHandler extends AuthCheckHandler {

    public GiftConfigHandler(OnlineDataManager manager) {
    }

    @Override
    public boolean checkResponse(Context context, JSONObject json, String version) {
        return GiftConfigParser.saveGiftConfigIfVersionMatches(json, version);
    }
}
