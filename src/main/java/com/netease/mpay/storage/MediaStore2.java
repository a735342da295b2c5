/*
 * Keeps the guest (uuid, storeKey) pair in an ExternalMediaStore named "guest", saved together
 * with an image. getAppConfig hides entries from another storeKey and entries whose uuid is on the
 * filter config's blocked list. removeAppConfig blocks the current uuid and, one second later,
 * shows a dialog that asks whether to delete the stored image.
 */
package com.netease.mpay.storage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.exception.StoreException;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.StringPairPayload;
import com.netease.mpay.storage.base.CachedImage;
import com.netease.mpay.storage.base.ExternalMediaStore;
import com.netease.mpay.widget.ActivityTracker;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.UiUtils;

/**
 *	游客UUID共享存储器(图片)
 */
public class MediaStore2 extends ExternalMediaStore {
	/**
	 * One constructor takes the filter label used by GuestManager, the other takes a path; both
	 * use the name "guest".
	 */
	public MediaStore2(Context context,String storeKey,long filterLabel){
		super(context,storeKey,"guest",filterLabel);
	}
	
	public MediaStore2(Context context,String storeKey,String path){
		super(context,storeKey,"guest",path);
	}
	
	protected StringPairPayload createEntry(){
		return new StringPairPayload();
	}
	
	@Override
	protected BaseRecord createStore(){
		return createEntry();
	}
	
	/**
	 * A null entry is ignored, and store failures are logged rather than thrown.
	 */
	public void saveEntry(StringPairPayload entry,CachedImage guestImg) {
		try {
			if (entry != null) {
				saveStore(entry, guestImg);
			}
		} catch (StoreException e) {
			Logger2.log(e);
		}
	}

	/**
	 * An entry is returned only if it belongs to this storeKey and its uuid is not blocked;
	 * otherwise null.
	 */
	public StringPairPayload getAppConfig() {
		StringPairPayload entry = null;
		try {
			entry = (StringPairPayload) loadStore(true);
		} catch (StoreException e) {
			Logger2.log(e);
		} 
		if(entry!=null)
		{
			if (entry != null && !TextUtils.equals(entry.secondValue, storeKey)){
				entry=null;
			}
		}
		Logger2.log("getAppConfig1", entry);
		if (entry != null) {
			AccountStore accountStore = new AccountStore(context, storeKey);
			ConfigStore fileNames = accountStore.getConfigStore();
			FilterConfig filter = fileNames.getFilterConfig();
			// The blocked list comes from the account's ConfigStore, so a removed guest uuid reads
			// as absent even if the media copy remains.
			if (filter.containsBlocked(entry.firstValue)) {
				entry = null;
			}	
		}
		Logger2.log("getAppConfig2", entry);
		return entry;
	}
	
	public void removeAppConfig() {
		// When the store is not writable, nothing is blocked and no dialog is scheduled.
		if (!this.canWrite()) {
			Logger2.log("removeAppConfig: guest photo not exist!");
			return;
		}
		StringPairPayload entry = this.getAppConfig();
		if(entry!=null && !TextUtils.isEmpty(entry.firstValue)){
			Logger2.log("removeAppConfig: getUUID in GuestExtMedia : " + entry.firstValue);
			AccountStore accountStore = new AccountStore(context, storeKey);
			ConfigStore fileNames = accountStore.getConfigStore();
			FilterConfig filterConfig = fileNames.getFilterConfig();
			// Blocking is saved before the dialog, so the entry stays hidden even if the user
			// cancels the deletion.
			filterConfig.addBlocked(entry.firstValue);
			
			fileNames.saveFilterConfig(filterConfig);
		}
        // 延迟1秒后询问是否删除游客图片
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		        if (UiUtils.isActivityAlive(activity)) {
		            return;
		        }
		        Alerters alerters = new Alerters(activity);
		        alerters.createDialog(
		                PluginHelper.getString(activity, R.string.netease_mpay__delete_guest_photo_confirm),
		                PluginHelper.getString(activity, R.string.netease_mpay__confirm_delete),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialogInterface, int which) {
		                        // The stored image is removed only on confirm; the cancel button
		                        // has no listener.
		                        removeStore();
		                    }
		                },
		                PluginHelper.getString(activity, R.string.netease_mpay__cancel),
		                null,
		                false);
			}
		}, 1000);
		
	}
	
}
