/*
 * Performs one blocking HTTP exchange over HttpURLConnection for NetworkRequest.send, which passes
 * in a URL with its query string already attached and an optional encoded body. The connection is
 * configured, headers and body are written, and then the status code, body and headers are
 * collected into an HttpResult. Each exception caught is rethrown as an HttpException whose
 * numeric code depends on the exception type. The finally block closes the stream and disconnects
 * on success and on failure alike.
 */
package com.netease.payconfirm.widget.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import com.netease.payconfirm.widget.log.Logger2;
import com.netease.payconfirm.widget.net.NetworkClient.HttpException;
import com.netease.payconfirm.widget.net.NetworkClient.HttpResult;

public final class HttpConnector extends NetworkRequest {
   @Override
   protected final HttpResult sendRequest(int requestMethod, String completeURL, HashMap<String, String> additionalHeaders, byte[] postBody) throws HttpException {
       HttpURLConnection httpConnection = null;
       InputStream inputStream = null;

       HttpResult response;
       try {
           URL url = new URL(completeURL);
           httpConnection = (HttpURLConnection)url.openConnection();
           httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
           httpConnection.setConnectTimeout(15000);
           httpConnection.setReadTimeout(15000);
           httpConnection.setUseCaches(false);
           httpConnection.setDoInput(true);
           // Only 0 and 1 set a method here. NetworkRequest.send rejects other values before this
           // is reached, and HttpURLConnection defaults to GET otherwise.
           if(requestMethod == 0) {
               httpConnection.setRequestMethod("GET");
           } else if(1 == requestMethod) {
               httpConnection.setRequestMethod("POST");
           }

           // addRequestProperty adds a value rather than replacing one, so a caller header named
           // Accept-Charset sits alongside the UTF-8 value set above.
           if(additionalHeaders != null && additionalHeaders.size() > 0) {
               Iterator<String> headerNames = additionalHeaders.keySet().iterator();

               while(headerNames.hasNext()) {
                   String headerName = headerNames.next();
                   httpConnection.addRequestProperty(headerName, additionalHeaders.get(headerName));
               }
           }

           // setDoOutput has to be true before getOutputStream is called. The bytes are written as
           // given, and this code sets no Content-Type unless additionalHeaders supplies one.
           if(postBody != null) {
               httpConnection.setDoOutput(true);
               DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
               dataOutputStream.write(postBody);
               dataOutputStream.close();
           }

           HttpResult httpResult = new HttpResult();
           httpResult.responseCode = httpConnection.getResponseCode();
           // getResponseCode returns -1 when the reply is not valid HTTP. Throwing IOException
           // here routes it to code 3 below.
           if(httpResult.responseCode == -1) {
               throw new IOException("Could not retrieve response code from HttpUrlConnection.");
           }

           // error responses deliver their body through the error stream
           try {
               inputStream = httpConnection.getInputStream();
           } catch (IOException e) {
               inputStream = httpConnection.getErrorStream();
           }

           // When neither stream is available, body stays null.
           if(null != inputStream) {
               httpResult.body = HttpParams.readStream(inputStream);
           }

           httpResult.headers = new HashMap<>();
           Iterator<Map.Entry<String, List<String>>> headerEntries = httpConnection.getHeaderFields().entrySet().iterator();

           while(headerEntries.hasNext()) {
               Map.Entry<String, List<String>> entry = headerEntries.next();
               // getHeaderField keeps a single value per name, the last one received, so repeated
               // headers collapse into one map entry.
               httpResult.headers.put(entry.getKey(), httpConnection.getHeaderField(entry.getKey()));
           }

           response = httpResult;
       } catch (SSLException e) {
           throw new HttpException(HttpParams.hasNetwork()?6:8, e.getMessage());
       } catch (UnsupportedEncodingException e) {
           throw new HttpException(1, e.getMessage());
       } catch (ProtocolException e) {
           throw new HttpException(4, e.getMessage());
       } catch (IllegalAccessError e) {
           throw new HttpException(3, e.getMessage());
       } catch (NullPointerException e) {
           throw new HttpException(9, e.getMessage());
       } catch (IllegalStateException e) {
           throw new HttpException(2, e.getMessage());
       } catch (IOException e) {
           throw new HttpException(3, e.getMessage());
       } finally {
           // A failure to close is only logged, so it never replaces the HttpException being
           // thrown or the result being returned.
           if(inputStream != null) {
               try {
                   inputStream.close();
               } catch (Exception e) {
                   Logger2.logError(e);
               }
           }

           if(httpConnection != null) {
               // Runs on both success and failure so the socket is released even when an
               // HttpException is thrown.
               httpConnection.disconnect();
           }

       }

       return response;
    }
}
