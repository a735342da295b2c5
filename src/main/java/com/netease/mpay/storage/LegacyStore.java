/*
 * Stores (uuid, product key) pairs as a list in a shared "config.xml" on legacy external storage,
 * one entry per storeKey. saveEntry replaces by key, getAppConfig returns a copy of this
 * storeKey's entry and writes it back, and removeAppConfig deletes it. Each method does nothing,
 * or returns null, when external storage is unmounted.
 */
package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.exception.StoreException;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.DumpConfig;
import com.netease.mpay.config.model.StringPairPayload;
import com.netease.mpay.storage.base.ExternalLegacyStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	游客UUID共享存储器(sd/xml)
 */
public class LegacyStore extends ExternalLegacyStore {
	/**
	 * @param context
	 * @param storeKey - 参数为产品编号
	 */
	public LegacyStore(Context context, String storeKey) {
		super(context, storeKey,"config.xml", true, true);
	}
	@Override
	protected BaseRecord createStore(){
		return createConfig();
	}
	
	protected DumpConfig createConfig() {
		return new DumpConfig();
	}
	
	/**
	 * 
	 * @param entry	- 产品编号与uuid
	 */
	public void saveEntry(StringPairPayload entry) {
		if (!isExternalStorageMounted()) {
			return;
		}
		try {
			DumpConfig config = (DumpConfig) loadStore(true);
			if (config != null && config.items != null) {
				Iterator<StringPairPayload> itr = config.items.iterator();
				while (itr.hasNext()) {
					StringPairPayload item = itr.next();
					if (item.secondValue.equals(entry.secondValue)) {
						config.items.remove(item);
						// Breaking right after the removal avoids a
						// ConcurrentModificationException from the iterator.
						break;
					}
				}
			} else {
				config = new DumpConfig();
				config.items = new ArrayList<StringPairPayload>();
			}
			config.items.add(entry);
			saveStore(config);
		} catch (StoreException e) {
			Logger2.log(e);
		}
	}
	
	/**
	 * Returns null when unmounted or when loading fails, but an empty payload when the list loads
	 * without an entry for storeKey; callers test firstValue for emptiness.
	 */
	public StringPairPayload getAppConfig() {
    	if (!isExternalStorageMounted()) {
    		return null;
    	}
    	DumpConfig config = null;
    	try {
    		config = (DumpConfig) loadStore(true);
		} catch (StoreException e) {
			Logger2.log(e);
		}
		
		StringPairPayload payload = null;
		if (config != null && config.items != null) {
			payload = new StringPairPayload();
			for (StringPairPayload item : config.items) {
				if (item.secondValue.equals(storeKey)) {
					payload = new StringPairPayload();
					payload.firstValue = item.firstValue;
					payload.secondValue = item.secondValue;
					
					// 重新写入该记录
					this.saveEntry(item);
				}
			}
			Logger2.log("getAppConfig", payload);
		}
		return payload;
    }
	
	/**
	 * Removes the first entry for storeKey and saves only when one was removed.
	 */
	public void removeAppConfig() {
    	if (!isExternalStorageMounted()) {
    		return;
    	}
    	try {
    		DumpConfig config = (DumpConfig) loadStore(true);
    		if (config != null && config.items != null) {
    			Iterator<StringPairPayload> itr = config.items.iterator();
    			while (itr.hasNext()) {
    				StringPairPayload item = itr.next();
    				if (item.secondValue.equals(storeKey)) {
    					config.items.remove(item);
    					saveStore(config);
    					break;
    				}
    			}
    		}
		} catch (StoreException e) {
			Logger2.log(e);
		}
    }
}
