/*
 * Holds the SDK's process-wide settings and is the entry point that turns a caller's JSON request
 * into a queued Task. init runs its setup once: it registers a connectivity receiver, stores the
 * context, starts the dispatcher and reads the project, token and server URL from the config file.
 * httpdns refuses requests until both the config parse and init have succeeded. Each accepted
 * request is checked, copied into a Task, then the anycast proxy is started and the Task is handed
 * to Filter. The area stored here is read back by Call when it picks servers and host names.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;
import com.netease.ntunisdk.httpdns.net.ConnectionChangeReceiver;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import org.json.JSONObject;

public class HttpDNSProxy {
	private static final String TAG = "HttpDNSProxy";
	
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static HttpDNSProxy sHttpDNSProxy = null;
	private Context mContext = null; // 上下文
	
	private String mProjectCode = null; // 项目code
	private String mToken = null; // 项目token
	private String mHttpdnsUrl = null; // 服务器url
	private String mDoamin = null;
	private String mHttpDnsOnly = "false"; // 是否只使用httpdns解析
	private String mTimeout = "10"; // 单位：秒
	/**
	 * Returned by getmArea, where "0" means mainland; a request's "oversea" parameter overwrites
	 * it for all later calls.
	 */
	private String mOversea = "0"; // 默认大陆
	
	private boolean mHasInit = false; // 是否已经初始化SDK
	private boolean mInitFinish = false; // 是否初始化完毕(辅助初始化SDK)
	private boolean mHasReceiver = false; // 是否已经注册网络广播监听器
	
	private boolean mParseParamsSuccessed = false; // 解析配置文件是否成功
	
	private static ConnectionChangeReceiver mReceiver = null;

	private HttpDNSProxy() {
	}
	
	public static HttpDNSProxy getInstance() {
		if (sHttpDNSProxy == null) {
			sHttpDNSProxy = new HttpDNSProxy(); 
		}
		return sHttpDNSProxy;
	}

	/* 接入方配置HttpDNS相关参数 */
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		// Once a context is stored, later calls leave it unchanged.
		if(this.mContext == null){
			this.mContext = mContext;
		}
	}
	
	public String getmProjectCode() {
		return mProjectCode;
	}

	public void setmProjectCode(String mProjectCode) {
		this.mProjectCode = mProjectCode;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public String getmDoamin() {
		return mDoamin;
	}

	public void setmDoamin(String mDoamin) {
		this.mDoamin = mDoamin;
	}

	public String getmHttpDnsOnly() {
		return mHttpDnsOnly;
	}

	public void setmHttpDnsOnly(String mHttpDnsOnly) {
		this.mHttpDnsOnly = mHttpDnsOnly;
	}

	public String getmTimeout() {
		return mTimeout;
	}

	public void setmTimeout(String mTimeout) {
		this.mTimeout = mTimeout;
	}

	public String getHttpdnsUrl() {
		return mHttpdnsUrl;
	}

	public String getmArea() {
		return mOversea;
	}

	public void setmArea(String mArea) {
		this.mOversea = mArea;
	}

	/* 辅助情况 */
	
	/**
	 * 初始化SDK
	 */
	public synchronized void init(Context context){
		LogUtil.i(TAG, TAG+" [init]");
		
		// Guards the one-time setup; a repeated call skips it but still marks init as finished.
		if(!mHasInit){
			
			LogUtil.i(TAG, TAG+" [init] 初始化");
			
			mHasInit = true;

			// 注册网络广播监听器
			registerReceiver(context);

			// 设置上下文
			getInstance().setmContext(context);
			
			// 启动任务分配器
			Dispatcher.getInstance().start();
			
			// 解析配置文件中的参数
			parseConfigParams(context);
		}else{
			LogUtil.i(TAG, TAG+" [init] 已初始化，无需重复初始化");
		}
		
		// 设置初始化完成标志
		mInitFinish = true;
	}
	/**
	 * HTTP_DNS接入入口
	 * 
	 * @param param 业务请求数据
	 * @param callback 请求结果回调通道
	 */
	public void httpdns(JSONObject param, HttpDnsCallBack callback){
		// Reports 5 through the callback for a null param or a missing or empty domain, and 4 for
		// a failed config parse or unfinished init; an accepted request reports nothing here, and
		// its result comes later from Call.
		LogUtil.i(TAG, TAG+" [httpdns]");
		
		// 检查参数
		if(param == null){ // 参数错误
			LogUtil.w(TAG, TAG+" [httpdns] param error");
			
			callback.onResult(5, new JSONObject());
			return;
		}
		
		// 检查配置文件参数
		if(!mParseParamsSuccessed){
			LogUtil.w(TAG, TAG+" [httpdns] parse config file error");
			
			// Code 4 is reported and no task is queued.
			callback.onResult(4, new JSONObject());
			return;
		}
		
		// 检查sdk是否初始化完毕
		if(!mInitFinish){
			LogUtil.w(TAG, TAG+" [httpdns] mInitFinish is false");
			
			callback.onResult(4, new JSONObject());
			
			return;
		}
		
		Task mTask = new Task(); // 构建任务实例
		
		// 1. 添加配置参数
		mTask.setmProjectCode(mProjectCode);
		mTask.setmToken(mToken);
		
		// 2. 解析接入方配置参数
		String httpDnsOnly = "false";
		
		// 是否只使用httpdns(可选)
		if(param.has("httpdnsonly")){
			httpDnsOnly = param.optString("httpdnsonly");
			if(TextUtils.isEmpty(httpDnsOnly)){
				LogUtil.w(TAG, TAG+" [httpdns] httpdnsonly null"); // 默认
			}
		}else{
			LogUtil.w(TAG, TAG+" [httpdns] httpdnsonly error"); // 默认
		}
		LogUtil.i(TAG, TAG+" [httpdns] httpdnsonly="+httpDnsOnly);
		mTask.setmHttpDnsOnly(httpDnsOnly);
		
		// 超时时间(可选)
		if(param.has("timeout")){
			String timeout = param.optString("timeout");
			if(!TextUtils.isEmpty(timeout)){
				
				LogUtil.i(TAG, TAG+" [httpdns] timeout="+timeout);
				
				try{
					// A non-numeric timeout is logged and the Task keeps its own default.
					mTask.setmTimeout(Integer.parseInt(timeout));
				}catch (Exception e) { // 默认
					LogUtil.i(TAG, TAG+" [httpdns] Exception="+e.toString());
					e.printStackTrace();
				}
			}else{
				LogUtil.w(TAG, TAG+" [httpdns] timeout null"); // 默认
			}
		}else{
			LogUtil.w(TAG, TAG+" [httpdns] timeout error"); // 默认
		}
		
		// 域名(必选)
		if(param.has("domain")){
			String domain = param.optString("domain");
			if(!TextUtils.isEmpty(domain)){
				
				LogUtil.i(TAG, TAG+" [httpdns] domain="+domain);
				
				if(domain.contains("http")){ // http形式
					String[] domainArray = domain.split("\\/\\/|\\/"); // 默认是//
					if(domainArray != null && domainArray.length > 1){
						LogUtil.i(TAG, TAG+" [httpdns] domain http形式，最终域名="+domain);
						
						mTask.setmDoamin(domainArray[1]);
						mTask.addDomain(domainArray[1]); // 添加域名
					}else{
						mTask.setmDoamin(domain);
						mTask.addDomain(domain); // 添加域名
					}
				}else{ // 普通形式
					mTask.setmDoamin(domain);
					mTask.addDomain(domain); // 添加域名
				}
			}else{ // 域名错误
				// The domain error is reported and no task is queued.
				callback.onResult(5, new JSONObject());
				LogUtil.w(TAG, TAG+" [httpdns] domain null"); // 默认
				return;
			}
		}else{ // 域名错误
			callback.onResult(5, new JSONObject());
			LogUtil.w(TAG, TAG+" [httpdns] domain error"); // 默认
			return;
		}
		
		// 地域(可选)
		if(param.has("oversea")){
			String area = param.optString("oversea");
			if(!TextUtils.isEmpty(area)){
				LogUtil.i(TAG, TAG+" [httpdns] area="+area);
				// Writes the shared area on this singleton, not a Task field, so it also applies
				// to later requests.
				mOversea = area;
			}else{
				LogUtil.w(TAG, TAG+" [httpdns] area null"); // 默认
			}
		}else{
			LogUtil.w(TAG, TAG+" [httpdns] area error"); 
		}
		
		// 设置服务器url
		mTask.setmServerDomain(mHttpdnsUrl);
		
		// 3. 添加回调接口
		if(callback != null){
			mTask.setmCallBack(callback);
		}
		
		// 4. 获取指定地域加速策略
		AnyCastProxy.getInstance().start();
		
		// 5. 加入队列
		Filter.getInstance().add(mTask);
	}
	
	/**
	 * 注册广播监听器
	 * @param context
	 */
	public void registerReceiver(Context context){
		LogUtil.i(TAG, TAG+" [registerReceiver]");
		LogUtil.i(TAG, TAG+" [registerReceiver] 注册网络广播监听器");
		
		// Registers only when no receiver is held and none is marked registered.
		if(mReceiver == null && !mHasReceiver){
			try{
				mReceiver = new ConnectionChangeReceiver();
				IntentFilter filter = new IntentFilter();
				// Listens for connectivity-change broadcasts.
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
				context.registerReceiver(mReceiver, filter);
				
				mHasReceiver = true;
			}catch(Exception e){
				LogUtil.i(TAG, TAG+" [registerReceiver] Exception="+e);
			}
		}else{
			LogUtil.i(TAG, TAG+" [registerReceiver] 已注册网络广播监听器，无法重复注册");
		}
	}
	/**
	 * 注销广播监听器
	 */
	public void unregisterReceiver(){
		LogUtil.i(TAG, TAG+" [unregisterReceiver]");
		LogUtil.i(TAG, TAG+" [unregisterReceiver] 注销网络广播监听器");
		// Uses the context stored by init; without one nothing is unregistered.
		if(mContext != null && mReceiver != null){
			try{
				mContext.unregisterReceiver(mReceiver);
				
				mReceiver = null;
				mHasReceiver = false;
				
			}catch(Exception e){
				LogUtil.i(TAG, TAG+" [unregisterReceiver] Exception="+e);
			}
		}
	}
	
	/**
	 * 解析用户配置文件参数
	 * @param context
	 */
	public void parseConfigParams(Context context){
		
		LogUtil.i(TAG, TAG+" [parseConfigParams]"+" start");
		
		if(context == null){
			return;
		}
		
		// 获取配置文件参数
		JSONObject configJson = Utils.getCfgFileContent(context);
		// getString throws when a key is missing, so the success flag is set only when all three
		// keys are present.
		if(configJson != null && configJson.length() > 0){
			try{
				mProjectCode = configJson.getString("project");// (必填)
				mToken = configJson.getString("token");// (必填)
				mHttpdnsUrl = configJson.getString("httpdns_url");// (必填)
				mParseParamsSuccessed = true;
				LogUtil.i(TAG, TAG+" [parseConfigParams]"+" mParseParamsSuccessed="+mParseParamsSuccessed);
			}catch(Exception e){
				LogUtil.i(TAG, TAG+" [parseConfigParams] Exception="+e.toString());
				e.printStackTrace();
			}
		}
		
		LogUtil.i(TAG, TAG+" [parseConfigParams]"+" mProjectCode="+mProjectCode);
		// token不输出明文
		LogUtil.i(TAG, TAG+" [parseConfigParams]"+" mToken="+(TextUtils.isEmpty(mToken) ? mToken : "***"));
		LogUtil.i(TAG, TAG+" [parseConfigParams]"+" mHttpdnsUrl="+mHttpdnsUrl);
	}
}
