/*
 * Turns an HTTP response body into a JSONObject. parseResponse delegates to parseJsonBody, so a
 * subclass can override just the parsing step.
 */
package meltefen;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonResponseConverter extends ResponseCallback {
  public JSONObject parseJsonBody(Response paramResponse, int paramInt) throws Throwable {
    return new JSONObject(paramResponse.body().string());
  }
  
  @Override
  public Object parseResponse(Response paramResponse, int paramInt) throws Throwable {
    return parseJsonBody(paramResponse, paramInt);
  }
}
