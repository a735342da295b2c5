/*
 * Runs an OkHttp call synchronously when an observer subscribes, and routes the outcome through
 * HttpRequestFactory. A parsed success goes to dispatch. Cancellation, non-2xx codes and thrown
 * errors go to dispatchError with a code, an HttpException, the URL and the Host header. The
 * response is closed on every path.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.utils.HttpException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;

import okhttp3.Response;
import okhttp3.internal.Util;

public class SyncHttpSubscriber implements ObservableOnSubscribe {

  public final RequestCall request;
  public final ResponseParser parser;
  public final HttpRequestFactory callback;

  public SyncHttpSubscriber(HttpRequestFactory callback,
      RequestCall request,
      ResponseParser parser) {
    this.callback = callback;
    this.request = request;
    this.parser = parser;
  }

  @Override
  public void subscribe(ObservableEmitter e) {
    // The disposable is registered on the emitter before the blocking call starts.
    e.setDisposable(new RequestDisposable(request, e));
    Response response = null;
    // Stays empty until the Host header is read, so an error thrown earlier reports an empty host.
    String ip = "";
    try {
      response = request.call.execute();
      request.cancel();
      ip = request.call.request().header("Host");
      if (request.call.isCanceled()) {
        this.callback.dispatchError(e,
            -2,
            new HttpException("Canceled!").withResponse(response),
            request.getUrl(), ip);
      } else if (response.isSuccessful()) {
        // Parsing runs only for a 2xx status. The log records receive time minus send time: sent
        // at 1000 ms and received at 1250 ms logs 250.
        Object object = parser.parse(response);
        Log.d("OkHttpUtil", String.format("executeSync TIME  url = %s host = %s statusCode =%s  costTime = %s ", request.getUrl(), ip, response.code(), response.receivedResponseAtMillis() - response.sentRequestAtMillis()), false);
        this.callback.dispatch(e, object);
      } else {
        // For a non-2xx reply, the HTTP status itself is the dispatch code, for example 404.
        this.callback.dispatchError(e,
            response.code(),
            new HttpException(String.format(Locale.getDefault(),
                "request failed , response's code is %d",
                response.code()))
                .withResponse(response),
            request.getUrl(), ip);
      }
    } catch (Throwable t) {
      CLog.e("OkHttpUtil", t);
      request.cancel();
      // -1 marks a thrown failure, and -2 a request that reports itself cancelled.
      int flag = -1;
      if (request.isCancelled()) {
        flag = -2;
      }
      this.callback.dispatchError(e,
          flag,
          new HttpException(t).withResponse(response),
          request.getUrl(), ip);
    } finally {
      // Runs on every path, including when execute threw and the response is still null.
      Util.closeQuietly(response);
    }
  }
}
