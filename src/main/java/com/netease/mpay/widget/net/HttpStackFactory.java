/*
 * Lazily builds one shared HTTP stack: DnsHttpStack from API 9 (GINGERBREAD) on, ApacheHttpStack
 * below that. It also holds the callback, result and method-code types used with the stack.
 * getStack is synchronized, so concurrent first calls create a single instance.
 */
package com.netease.mpay.widget.net;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

public class HttpStackFactory {
    
    private static HttpStackFactory instance;
    private HttpClientBase stack;
    
    private HttpStackFactory() {
    	// The choice is made once, so every getStack call returns the same stack object.
    	stack = isSdkSupported() ? new DnsHttpStack() : new ApacheHttpStack(); 
    }
    
    public static synchronized HttpClientBase getStack() {
        if (instance == null) {
            instance = new HttpStackFactory();
        }
        return instance.stack;
    }
    
    public static boolean isSupported() {
        return isSdkSupported();
    }

    private static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    public interface HttpCallback {
    
        void onStart();
        
        void onFinish();
        
        boolean isCancelled();
        
        void onError(int error, String errorMessage);
    }
    
    public static final class HttpResult {
    	public int statusCode;
    	public byte[] body;
    	public HashMap<String, String> headers;
    }

    public final static class HttpMethodParser {
    	// Returns 0 for GET, 1 for POST and -1 for anything else.
    	public static int toMethodCode(String methodAlias) {
    		if (!TextUtils.isEmpty(methodAlias)) {
    			// Matching ignores case, so "post" gives 1. Null or empty input skips straight to
    			// -1.
    			String tmp = methodAlias.toUpperCase();
    			if ("GET".equals(tmp)) {
    				return 0;
    			} else if ("POST".equals(tmp)) {
    				return 1;
    			}
    		}
    		
    		return -1;
    	}
    }
}
