package meltefen;

import org.json.JSONObject;

/**
 * Four outcomes of a room request; three of them carry the reply JSON.
 */
public interface RoomCallback {

    void onSuccess(JSONObject data);

    void onFailure(JSONObject data);

    void onError(JSONObject data);

    void onCancel();

}
