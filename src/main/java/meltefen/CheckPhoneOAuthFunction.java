/*
 * Maps a parsed phone OAuth reply to an Observable, for use where a function must return a stream.
 * ResponseParser2 yields a pair of success flag and result code. On success the same JSON is
 * emitted; otherwise the stream errors with a ResultErrorException holding the code and the reply.
 */
package meltefen;

import android.util.Pair;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.rx2.exception.ResultErrorException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public final class CheckPhoneOAuthFunction implements Function {
    @Override
    public Object apply(Object parsedResponse) throws Exception {
        JSONObject response = (JSONObject) parsedResponse;
        CLog.i("LoginHttp", "checkUrsPhoneOAuth response object=" + response);
        Pair result = ResponseParser2.parseResultCode(response);
        return ((Boolean) result.first).booleanValue() ? Observable.just(response) : Observable.error(new ResultErrorException(((Integer) result.second).intValue(), response));
    }
}
