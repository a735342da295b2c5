/*
 * Contract for handing a finished JSON request body on to whatever submits it.
 */
package account.withdraw;

import org.json.JSONObject;

public interface ParamsHandler {
    void submitParams(JSONObject jsonObject);
}
