/*
 * Base for the anti-addiction HTTP requests. It joins a normalized server domain with a
 * per-request path, which may already carry a query string. It also attaches an X-Client-Sign
 * header: an HMAC-SHA256 of the method, the URL path and the parameters, keyed with the API key
 * from the AntiAddiction singleton. Subclasses choose the method, headers and parser, and their
 * parsers call checkResponse first, so a null response or a status other than 200 or 201 raises
 * ApiCallException instead of being parsed.
 */
package com.netease.ntunisdk.aas.request;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.model.Request;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AasRequest<AASResponse> extends Request<AASResponse> {

  protected String baseUrl;
  protected String path;
  protected String gameId;

  public AasRequest(String serverDomain, String gameId, String path) {
    // Drops one trailing slash so that baseUrl + path does not double it: "host/" becomes "host",
    // while "host//" keeps one slash. A null or empty domain is stored as given.
    this.baseUrl = !TextUtils.isEmpty(serverDomain)
        ? (serverDomain.endsWith("/")
        ? serverDomain.substring(0, serverDomain.length() - 1) : serverDomain) : serverDomain;
    this.gameId = gameId;
    this.path = path;
  }

  @Override
  protected UrlRequest.XSignHandler createXSignHandler() {
    // The handler writes the signature header for each signed request; if signUrl returns null,
    // that null is stored as the header value.
    return new UrlRequest.XSignHandler() {
      public void handleXSign(HashMap<String, String> headers, String url, String queryString) {
        headers.put("X-Client-Sign", signUrl(url, queryString));
      }
    };
  }

  // Signs the HTTP method, the URL part after the host and the parameters with the API key
  protected final String signUrl(String url, String params) {
    try {
      StringBuilder signData = new StringBuilder();
      signData.append(getMethod().getValue());
      String host = new URL(url).getHost();
      try {
        // Takes everything after the host and cuts it at the first slash, which drops a port:
        // ":8080/check_enter?a=1" becomes "/check_enter?a=1". With no slash, substring(-1) throws,
        // the catch logs it, and the signature covers only the method and params.
        int hostIdx = url.indexOf(host);
        String baseQuery = url.substring(hostIdx + host.length());
        int querySpiltIdx = baseQuery.indexOf("/");
        baseQuery = querySpiltIdx == 0 ? baseQuery : baseQuery.substring(querySpiltIdx);
        signData.append(baseQuery);
      } catch (Exception e) {
        AasLog.logException(e);
      }

      if (!TextUtils.isEmpty(params)) {
        signData.append(params);
      }
      String signDataStr = signData.toString();
      AasLog.debug("X-Client-Sign:" + signDataStr);
      // Any failure, including the RuntimeException from hmacSha256Hex or a null API key, lands in
      // the Throwable catch and yields null.
      return hmacSha256Hex(signDataStr.getBytes("UTF-8"), AntiAddiction.getInstance().getApiKey().getBytes("UTF-8"));
    } catch (MalformedURLException e) {
      AasLog.logException(e);
    } catch (Throwable th) {
      AasLog.logException(th);
    }
    return null;
  }

  private static String hmacSha256Hex(byte[] value, byte[] key) {
    try {
      SecretKeySpec sks = new SecretKeySpec(key, "HmacSHA256");
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(sks);
      byte[] codes = mac.doFinal(value);
      byte[] kTable = new byte[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
      // Each MAC byte becomes two characters, high nibble first: 0xAB gives val 171, so kTable[10]
      // then kTable[11]. A 32-byte HMAC therefore yields 64 characters.
      byte[] out = new byte[codes.length << 1];
      for (int i = 0; i < codes.length; i++) {
        int val = codes[i] & 0xFF;
        out[(i << 1)] = kTable[val >>> 4];
        out[(i << 1) + 1] = kTable[val & 0xF];
      }
      return new String(out);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public final boolean isJSON() {
    return true;
  }

  @Override
  public final ArrayList<KeyValuePair> createData() {
    // There is no form body and no extra query list. Parameters travel in the path's query string
    // or, for the enter requests, in createJSONData.
    return null;
  }

  @Override
  public ArrayList<KeyValuePair> createQueries() {
    return null;
  }

  @Override
  public void prepareFetch() {

  }

  @Override
  public String getUrl() {
    return baseUrl + path;
  }

  @Override
  public UrlMethod getMethod() {
    return UrlMethod.GET;
  }

  /**
   * These defaults return null; each concrete request overrides getMethod, parseResponse and
   * createHeaders.
   */
  @Override
  public AASResponse parseResponse(UrlResponse response) {
    return null;
  }

  @Override
  public HashMap<String, String> createHeaders() {
    return null;
  }

  /**
   * Parsers call this before touching content, and the exception propagates out of parseResponse:
   * -1 means no response and -2 means a status other than 200 or 201.
   */
  protected static void checkResponse(UrlResponse result) {
    if (result == null) {
      throw new ApiCallException(new ApiError(-1, "response null"));
    }
    if (!isSuccessCode(result.code)) {
      throw new ApiCallException(new ApiError(-2, "response code != 200 or 201"));
    }
  }

  private static boolean isSuccessCode(int responseCode) {
    return 200 == responseCode || 201 == responseCode;
  }

  /**
   * Produces " Anti-Addiction/<version> (<model>;<SDK_INT>)" with a leading space. Any exception,
   * such as a null Build.MODEL, falls back to a fixed string.
   */
  protected static void addUserAgent(HashMap<String, String> headers) {
    try {
      String model = Build.MODEL;
      String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
      String userAgentStr = "Anti-Addiction"
          + "/"
          + "1.7.1";
      StringBuilder builder = new StringBuilder();
      builder.append(" ");
      builder.append(userAgentStr);
      builder.append(" ");

      // Models longer than 50 characters go through AasUtils.truncate.
      model = model.length() > 50 ? AasUtils.truncate(model) : model;

      userAgentStr = "("
          + model
          + ";"
          + androidVersion
          + ")";
      builder.append(userAgentStr);
      headers.put("User-agent", builder.toString());
    } catch (Exception e) {
      AasLog.logException(e);
      headers.put("User-agent", "Anti-Addiction/a1.7.1");
    }
  }
}
