/*
 * Rejects every response: checkResponse always returns false.
 */
package meltefen;

import android.content.Context;

import org.json.JSONObject;

public class AuthCheckHandler {

    public boolean checkResponse(Context context, JSONObject json, String version) {
      return false;
    }
}
