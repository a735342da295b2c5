package meltefen;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * Maps a reply whose result is 0 to an Observable of its "data" object. Any other result, or a
 * missing one, which optInt reads as -1, maps to an empty Observable that emits nothing.
 */
public final class ResultDataFunction implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        JSONObject data = (JSONObject) o;
        if(data.optInt("result", -1) == 0){
            return Observable.just(data.optJSONObject("data"));
        }
        return Observable.empty();
    }
}
