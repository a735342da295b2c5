/*
 * Response check that hands the parsed JSON straight to the JsonTableLoader singleton and returns
 * its load result; the manager argument is not kept.
 */
package meltefen;

import android.content.Context;

import org.json.JSONObject;

public class JsonMessageHandler extends AuthCheckHandler {
    public JsonMessageHandler(OnlineDataManager manager) {
    }

    @Override // meltefen.AuthCheckHandler
    public boolean checkResponse(Context context, JSONObject json, String rsStr) {
        return JsonTableLoader.getInstance().loadJsonTable(json);
    }
}
