/*
 * Resolves one task's domain by running an optional system DNS lookup alongside an HTTP DNS query,
 * then reports one combined code through the parent task's callback. call() arms a timeout timer
 * and starts the DNS thread when the task asks for it. It then picks the HTTP DNS server list from
 * the cached anycast config by area and starts a request to the first server; the response handler
 * moves on to the next server after a failure. Each branch passes its own code to onCallBack,
 * which sums the codes so the total identifies the outcome once every expected branch has
 * finished, and onResult delivers the mapped code. The synchronized methods and the timer task
 * share one monitor, so a timeout and a completing branch cannot interleave.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.net.NetHttpdnsResquest;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Call implements Callable<Integer>{
	public static final String TAG = "Call";
	private Task mParentTask = null; // 父任务
	private Result mResult = new Result(); // 本次解析结果
	/**
	 * Counts completed branches; onCallBack compares it with one or two expected completions.
	 */
	private int mHasFinishCount = 0; // 已经完成次数(含dns解析、httpdns解析)
	/**
	 * Sum of branch codes: DNS success adds 1000, DNS failure 10000, HTTP DNS success 10 and HTTP
	 * DNS failure 100, so each combination gives a distinct total, which onCallBack later replaces
	 * with the mapped result code.
	 */
	private int mHttpdnsCode = 0; // httpdns解析结果
	/**
	 * Set only by the timer task; once true, onCallBack no longer delivers and onResult maps the
	 * partial sum instead.
	 */
	private boolean mIsTimeout = false; // 用于解析超时情况下回调接入方
	/**
	 * Read by the timer task so it skips its own delivery when a result has already gone out.
	 */
	private boolean mIsCallBack = false; // 本次任务是否回调
	/**
	 * True once onCallBack has seen all expected branches; onResult uses it to tell a finished
	 * timed-out call from an unfinished one.
	 */
	private boolean mFinish = false; // 判断本次请求是否处理完毕
	private Timer mTimer; // 超时计时器
	/**
	 * Candidate HTTP DNS server addresses in try order; the handler removes the head after each
	 * failed request.
	 */
	private ArrayList<String> httpdnsIps;
	
	
	@Override
	public Integer call() throws Exception {
		try{
			LogUtil.i(TAG, TAG+" [call] 执行任务");
			
			// 每次任务时间不同，需要启动一个单独的timer
			LogUtil.i(TAG, TAG+" [call] timeout = "+mParentTask.getmTimeout());
					
			// A new Timer for each call because each task carries its own timeout in seconds, e.g.
			// a timeout of 10 schedules mTask after 10000 ms.
			mTimer = new Timer();
			mTimer.schedule(mTask, mParentTask.getmTimeout()*1000);
			
			LogUtil.i(TAG, "线程id="+Thread.currentThread().getId()+", 所属taskId="+mParentTask.getmTaskId());
			LogUtil.i(TAG, TAG+" [call] mParentTask="+mParentTask.toString());
			
			// 1. 添加域名
			mResult.addDomain(mParentTask.getmDoamin());
			
			// 2. 使用dns解析
			Thread mDnsThread = new Thread(new Runnable(){
				
				@Override
				public void run() {
					String httpDnsOnly = mParentTask.getmHttpDnsOnly();
					
					// 通过参数判断是否执行普通解析
					LogUtil.i(TAG, TAG+" [call] httpDnsOnly="+httpDnsOnly);
					
					JSONObject ipObj = new JSONObject();
					// Only the exact string "false" enables the system DNS branch; null, empty or
					// any other value means HTTP DNS only, and onCallBack applies the same test to
					// expect one completion instead of two.
					if(!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")){ // 默认是false
						LogUtil.i(TAG, TAG+" [call] 执行dns解析 start");
						// 1.1 通过dns获取IP列表
						ArrayList<String> dnsIpsList = Utils.dns(mParentTask.getmDoamin());
						
						// 1.2 添加dns解析到的IP列表
						JSONArray addrs = new JSONArray();
						if(dnsIpsList != null && dnsIpsList.size() > 0){
							LogUtil.i(TAG, TAG+" [call] 执行dns解析 dnsIpsList="+dnsIpsList.toString());
							for(int i = 0; i < dnsIpsList.size(); i++){
								addrs.put(dnsIpsList.get(i));
							}
						}
						// When DNS returns nothing, "addrs" stays absent and the empty object is
						// still recorded, which selects the failure code below.
						if(addrs.length() > 0){
							try {
								ipObj.put("addrs", addrs);
							} catch (JSONException e) {
								LogUtil.i(TAG, TAG+" [call] 执行dns解析 JSONException="+e.toString());
								e.printStackTrace();
							}
						}
						
						// 1.3 设置dns解析信息(dns返回普通结果)
						mResult.addDnsIps(ipObj);
						mResult.setmDomain(mParentTask.getmDoamin());
						mResult.setmTaskId(mParentTask.getmTaskId());
						mResult.setmCall(Call.this);
						
						// 1000 and 10000 are the DNS branch's contributions to the summed code in
						// onCallBack.
						if(ipObj.has("addrs")){ // 1.4 dns解析成功
							onCallBack(1000);
						}else{ // 1.5 dns解析错误
							onCallBack(10000);
						}
					}
				}
			});
			mDnsThread.setName("dnsThread");
			mDnsThread.start();
			LogUtil.i(TAG, TAG+" [call] httpdnsThread start");
			
			// 3. 使用httpdns
			httpdnsIps = new ArrayList<String>();
			LogUtil.i(TAG, TAG+" [call] use configContent");
			String cache = AnyCastProxy.getInstance().getConfigContent();
			// With no cached config, httpdnsIps stays empty and the HTTP DNS branch reports
			// failure at once with 100.
			if(!TextUtils.isEmpty(cache)){
				try{
					JSONObject configJson = new JSONObject(cache);
					LogUtil.i(TAG, TAG+" [call] configJson="+configJson.toString()+", HttpDNSProxy.getInstance().getmArea()="+HttpDNSProxy.getInstance().getmArea());
					
					if(!TextUtils.isEmpty(HttpDNSProxy.getInstance().getmArea())){
						// Area "0" takes the "mainland" array and any other non-empty value takes
						// the "oversea" array; an empty area adds no servers.
						if("0".equals(HttpDNSProxy.getInstance().getmArea())){ // 大陆
							if(configJson.has("mainland")){
								JSONArray mainlandArray = configJson.optJSONArray("mainland");
								if(mainlandArray != null && mainlandArray.length() > 0){
									for(int i = 0; i < mainlandArray.length(); i++){
										String domainStr = mainlandArray.optString(i);
										httpdnsIps.add(domainStr);
									}
								}
							}
						}else{ // 海外
							if(configJson.has("oversea")){
								JSONArray mainlandArray = configJson.optJSONArray("oversea");
								if(mainlandArray != null && mainlandArray.length() > 0){
									for(int i = 0; i < mainlandArray.length(); i++){
										String domainStr = mainlandArray.optString(i);
										httpdnsIps.add(domainStr);
									}
								}
							}
						}
					}
				}catch(Exception e){
					LogUtil.i(TAG, TAG+" [call] Exception="+e);
				}
			}
			
			// 4. 选取某一IP进行httpdns
			if(httpdnsIps == null || httpdnsIps.size() <= 0){
				LogUtil.i(TAG, TAG+" [call] ip错误");
				onCallBack(100);
			}
			LogUtil.i(TAG, TAG+" [call] httpdnsIps="+httpdnsIps.toString());
			
			// 5. 执行httpdns解析
			if(httpdnsIps != null && httpdnsIps.size() > 0){
				LogUtil.i(TAG, TAG+" [call] 执行httpdns解析 start");
				// Only the first server is tried here; later servers are tried by the handler
				// after a non-200 response.
				execHttpdns(httpdnsIps.get(0)); // 开始执行httpdns解析
				LogUtil.i(TAG, TAG+" [call] 执行httpdns解析 end");
			}
			return 0;
		}catch(Exception e){
			LogUtil.i(TAG, TAG+" [call] Exception="+e.toString());
			e.printStackTrace();
			return 1;
		}
	}
	/**
	 * 执行httpdns解析
	 * @param ip
	 */
	private void execHttpdns(final String ip){
		if(!TextUtils.isEmpty(ip) && mParentTask != null){
			Thread mHttpdnsThread = new Thread(new Runnable(){
				
				@Override
				public void run() {
					LogUtil.i(TAG, TAG+" [execHttpdns] 执行httpdns解析");
					
					String host = "https://"+ip;
					String query = "/v2/";
					String URL = host + query;
					
					// 设置头
					HashMap<String, Object> httpdnsHeads = new HashMap<String, Object>();
					httpdnsHeads.put("AUTH-TOKEN", mParentTask.getmToken());
					httpdnsHeads.put("AUTH-PROJECT", mParentTask.getmProjectCode());
					
					// Used when the area is empty; otherwise "0" keeps this host and any other
					// value switches to the oversea host.
					String httpdnsDomain = "httpdns.mainland.example";
					String area = HttpDNSProxy.getInstance().getmArea();
					if(!TextUtils.isEmpty(area)){
						if("0".equals(area)){ // 大陆
							httpdnsDomain = "httpdns.mainland.example";
						}else{ // 非大陆
							httpdnsDomain = "httpdns.oversea.example";
						}
						LogUtil.i(TAG, TAG+" [execHttpdns] 执行httpdns解析 host="+httpdnsDomain);
					}
					
					// 请求
					NetRequest mNetRequest = new NetHttpdnsResquest(URL, httpdnsDomain, "GET", httpdnsHeads, null);
					
					// 参数(可选)
					Map<String, Object> mParams = new HashMap<String, Object>();
					mParams.put("domain", mParentTask.getmDoamin());
					mNetRequest.setmParams(mParams);
					
					// Converts the same seconds value as the timer, and applies it separately to
					// connecting and to reading.
					int timeout = mParentTask.getmTimeout()*1000;
					
					mNetRequest.setmConnectTimeOut(timeout); // 连接超时时间
					mNetRequest.setmReadTimeOut(timeout); // 读取超时时间
					
					LogUtil.i(TAG, TAG+" [execHttpdns] request="+mNetRequest.toString());
					
					// 设置监听对象
					mNetRequest.setmNetResponseHandler(handler);
					
					NetProxy.getInstance().sendRequest(mNetRequest);
				}
			});
			mHttpdnsThread.setName("httpdnsThread");
			mHttpdnsThread.start();
		}
	}
	
	/* getter/setter */
	
	public Task getmParentTask() {
		return mParentTask;
	}

	public void setmParentTask(Task mParentTask) {
		this.mParentTask = mParentTask;
	}

	/* 超时任务 */
	TimerTask mTask = new TimerTask() {
		
		@Override
		public void run() {
			LogUtil.i(TAG, TAG+" [mTask] start");
			// Locks the same monitor as onCallBack and onResult, so checking mIsCallBack and
			// delivering happen as one step against a completing branch.
			synchronized(Call.this){
			if(!mIsCallBack){// 还没进行回调
				LogUtil.i(TAG, TAG+" [mTask] 任务超时，回调");
				mIsTimeout = true;
				onResult(); // 回调结果
			}else{
				LogUtil.i(TAG, TAG+" [mTask] 任务未超时");
			}
			}
		}
	};
	
	NetResponseHandler handler = new NetResponseHandler() {
		
		@Override
		public void onHandle(int code, String msg) {
			LogUtil.i(TAG, TAG+" [handler] [onHandle] code="+code+", info="+msg);
			
			// Stays 100 (failure) unless a 200 body parses and lacks "status"; an empty body or
			// invalid JSON therefore counts as failure.
			int netCode = 100; 
			if(200 == code){ // 成功
				JSONObject	resultObj = null;
				if(!TextUtils.isEmpty(msg)){
					try{
						resultObj = new JSONObject(msg);
						// 移除多余的域名属性
						if(resultObj.has("domain")){
							resultObj.remove("domain");
						}
						
						// A "status" key keeps the failure code; the object is still stored, and
						// onCallBack folds its status into the final code.
						if(!resultObj.has("status")){ // 存在ip
							netCode = 10;
						}
						
						LogUtil.i(TAG, TAG+" [handler] [onHandle] result="+resultObj);
						LogUtil.i(TAG, TAG+" [handler] [onHandle] successed");
						mResult.addHttpDnsIps(resultObj); // httpdns解析集合
					}catch (JSONException e) {
						LogUtil.i(TAG, TAG+" [handler] [onHandle] JSONException="+e);
					} 
				}
				onCallBack(netCode);
			}else{ // 请求失败，切换ip
				// Drops the server that just failed and retries with the next one; once the list
				// is empty the branch reports 100.
				httpdnsIps.remove(0);
				if(httpdnsIps != null && httpdnsIps.size() > 0){
					execHttpdns(httpdnsIps.get(0));
				}else{
					LogUtil.i(TAG, TAG+" [handler] [onHandle] failure");
					onCallBack(100);
				}
			}
		}
	};
	
	/**
	 * dns或httpdns解析完成时的回调，全部完成后汇总结果
	 * @param netCode
	 */
	public synchronized void onCallBack(int netCode){
		LogUtil.i(TAG, TAG+" [onCallBack] "+" start");
		
		if(mParentTask == null){
			return;
		}
		
		mHasFinishCount++; // 完成次数+1
		// The HTTP DNS branch always counts; the DNS branch adds one more expected completion.
		int needFinishCount = 1; // 需要完成的次数
		
		// 是否执行dns解析
		String httpDnsOnly = mParentTask.getmHttpDnsOnly();
		LogUtil.i(TAG, TAG+" [onCallBack] httpDnsOnly="+httpDnsOnly);
		if(!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")){ // 默认是false
			needFinishCount++;
		}
		
		// 累计httpdns code
		mHttpdnsCode += netCode;
		
		LogUtil.i(TAG, TAG+" [onCallBack] "+" mHasFinishCount="+mHasFinishCount+", needFinishCount="+needFinishCount);
		if(needFinishCount == mHasFinishCount){
			
			int status = 0;
			
			// 获取httpdns解析状态
			if(mResult.getResult().has("httpdnsips")){
				JSONObject httpdnsipsObj =  mResult.getResult().optJSONObject("httpdnsips");
				if(httpdnsipsObj != null && httpdnsipsObj.has("status")){
					LogUtil.i(TAG, TAG+" [onCallBack] "+" httpdnsips="+httpdnsipsObj.toString());
					status = httpdnsipsObj.optInt("status");
				}
			}
			
			LogUtil.i(TAG, TAG+" [onCallBack]"+" mHttpdnsCode="+mHttpdnsCode);
			
			// netCode + 状态码
			// 0 代表成功
			// 1 代表都错误
			// 2 代表httpdns错误
			// 3 代表dns错误
			if(!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")){
				if(1010 == mHttpdnsCode){ // 都成功
					mHttpdnsCode = 0;
				}else if(10100 == mHttpdnsCode){ // 都错误
					mHttpdnsCode = 1;
					if(status != 0){
						mHttpdnsCode = mHttpdnsCode * 10000 + status;
					}
				}else if(10010 == mHttpdnsCode){ // dns错误
					mHttpdnsCode = 3;
				}else if(1100 == mHttpdnsCode){ // httpdns错误
					mHttpdnsCode = 2;
					if(status != 0){
						mHttpdnsCode = mHttpdnsCode * 10000 + status;
					}
				}
			}else{
				if(10 == mHttpdnsCode){ // 成功
					mHttpdnsCode = 0;
				}else if(100 == mHttpdnsCode){ // httpdns错误
					mHttpdnsCode = 1;
					if(status != 0){
						mHttpdnsCode = mHttpdnsCode * 10000 + status;
					}
				}
			}
			
			mFinish = true;
			
			LogUtil.i(TAG, TAG+" [onCallBack] "+" 回调给接入方 mIsTimeout="+mIsTimeout);
			
			mResult.setmCode(mHttpdnsCode);
			
			// When the timer has already delivered, the final code is only stored in mResult and
			// is not delivered again.
			if(!mIsTimeout){ // 没有超时，回调
				onResult();
			}
		}
	}
	
	/**
	 * 回调结果给接入方
	 */
	public synchronized void onResult(){
		// On timeout, mHttpdnsCode still holds the raw sum of the branches that finished: 10 (HTTP
		// DNS succeeded) and 10000 (DNS failed) give 3, while 100 and 1000 give 2. An unfinished
		// call with any other sum, such as 0, gives 1, and a finished call keeps its mapped code.
		if(mParentTask != null){
			int partialCode = mHttpdnsCode;
			LogUtil.i(TAG, TAG+" [onResult] onResult mHttpdnsCode="+mHttpdnsCode);
			if(mIsTimeout){ // 超时回调
				if(10 == mHttpdnsCode){ // httpdns成功，dns未完成
					mHttpdnsCode = 3; 
				}else if(100 == mHttpdnsCode){ // httpdns错误
					mHttpdnsCode = 2;
				}else if(1000 == mHttpdnsCode){ // httpdns未完成
					mHttpdnsCode = 2;
				}else if(10000 == mHttpdnsCode){ // dns错误
					mHttpdnsCode = 3;
				}else{
					if(!mFinish){ // 混合请求错误情况
						mHttpdnsCode = 1;
					}
				}
			}
			
			LogUtil.i(TAG, TAG+" [onResult] onResult mHttpdnsCode="+mHttpdnsCode+", mResult="+mResult);
			
			// Set before the callback so the timer task no longer delivers.
			mIsCallBack = true; // 标记本次任务处理
			
			// 回调
			mParentTask.getmTaskCallback().onResult(mHttpdnsCode,
										Call.this,
										mResult);
			
			// Stops the pending timeout once a result has been delivered.
			if(mTimer != null){
				mTimer.cancel();
			}
			
			/* 注意回调结果后，重新置成初始化状态 */
			if(mIsTimeout && !mFinish){ // 超时未完成，保留已累计的结果
				mHttpdnsCode = partialCode;
			}else{
				mHasFinishCount = 0;
				mHttpdnsCode = 0;
			}
		}
	}
	
	@Override
	public String toString(){
		if(mParentTask == null){
			return "";
		}
		
		return "mDomain:"+mParentTask.getmDoamin();
	}
}
