/*
 * Sends an HttpRequest through an Apache HttpClient and turns the reply into a ResponseData that
 * carries the status, reason, headers, content type and body stream. openConnection builds a new
 * client on each call with the request's connect and read timeouts. It accepts only method codes 0
 * (GET) and 1 (POST), and it throws AbortException for requests marked for the mobile network.
 * Every failure, checked or not, leaves through rethrow with its original type. The DNS hooks do
 * nothing here: no host is allowed or denied, no request is intercepted, and finishing or setting
 * a cookie has no effect.
 */
package com.netease.mpay.widget.net;

import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public class ApacheHttpStack extends HttpClientBase {
	

	@Override
	protected ResponseData openConnection(HttpRequest request) {
		ResponseData response = null;
		
		try {
    		HttpRequest.RequestBody2 requestBody = request.buildRequestBody();
		    HttpUriRequest httpRequest = null;
		    
		    // The check runs before any client exists, so a mobile-network request never opens a
		    // connection on this stack.
		    if (request.isMobileNetwork()) {
		    	throw new AbortException();
		    }
		    
		    BasicHttpParams params = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(params, request.connectTimeout);
		    HttpConnectionParams.setSoTimeout(params, request.readTimeout);
		    HttpClient httpClient = new DefaultHttpClient(params);
            
            try {
		        if (request.method == 1) {
		            HttpPost postRequest = new HttpPost(requestBody.url);
		            httpRequest = postRequest;
		            // A null or empty body sends a POST with no entity.
		            if (null != requestBody.body && requestBody.body.length != 0) {
		            	postRequest.setEntity(new ByteArrayEntity(requestBody.body));
		            }
		        } else if (request.method == 0) {
		            httpRequest = new HttpGet(requestBody.url);
		        } else {
		        	throw new IOException(request.method + " is not a valid request method");
		        }
		    } catch (IllegalArgumentException e) {
		    	throw new IOException("Illegal character in url address: " + requestBody.url);
		    }
            
            if (request.headers != null && request.headers.size() > 0) {
            	for (Map.Entry<String, String> entry : request.headers.entrySet()) {
            		httpRequest.setHeader(entry.getKey(), entry.getValue());
            	}
            }
    		
    		HttpResponse httpResponse = httpClient.execute(httpRequest);
    		
    		response = new ResponseData();
    		StatusLine statusLine = httpResponse.getStatusLine();
    		response.statusCode = statusLine.getStatusCode();
    		response.message = statusLine.getReasonPhrase();
    		
    		response.headers = new HashMap<String, String>();
    		Header[] headers = httpResponse.getAllHeaders();
    		// If a header name repeats, only the last value seen is kept.
    		for (Header header : headers) {
    			response.headers.put(header.getName(), header.getValue());
    		}
    		
            HttpEntity httpEntity  = httpResponse.getEntity();
            
            try {
				// Only the first two ';'-separated parts are used: "text/html; charset=utf-8"
				// gives mimeType "text/html" and charset "charset=utf-8", with the "charset="
				// prefix kept. A missing Content-Type makes this throw, and the exception is
				// logged while both fields stay unset.
				String[] contentType = httpEntity.getContentType().getValue().split(";");
				if (contentType.length > 0) {
					response.mimeType = contentType[0].trim();
				}
				if (contentType.length > 1) {
					response.charset = contentType[1].trim();
				}
			} catch (Exception e) {
				Logger2.logException(e);
			}
           
    		// The content is the live entity stream, left open for the caller to read.
    		response.content = httpEntity != null ? httpEntity.getContent() : new ByteArrayInputStream(new byte[0]);
    		
		} catch (Throwable e) {
			// Checked exceptions such as the IOException from execute escape unwrapped even though
			// openConnection declares none.
			throw rethrow(e);
		}
		
		return response;
	}
	
	@Override
    public boolean isHostAllowed(String pSrc) {
		return false;
	}
	
	@Override
    public boolean isHostDenied(String pSrc) {
		return false;
	}
	
	@Override
    public WebResourceResponse interceptRequest(HttpRequest request) {
		return null;
	}
	
	@Override
    protected void onFinished() {
	} 
	
	@Override
    protected void setCookie(String cookie) {
	}

	// Rethrows any throwable without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
    
}
