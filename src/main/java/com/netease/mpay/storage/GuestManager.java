/*
 * Keeps one identifier string in up to three stores and keeps them in step. The internal store
 * always exists; a legacy external store and a media store are created only when channel detail 2
 * of the loaded LoginChannels is enabled and the matching storage-mode check passes. Writes go to
 * the internal store first, then to each external store whose entry differs. Reads return the
 * first non-empty value in the order internal, legacy, media. External entries pair the value with
 * storeKey, so a write-side match needs both to agree.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.GuideRecord;
import com.netease.mpay.config.model.StringConfig;
import com.netease.mpay.config.model.StringPairPayload;
import com.netease.mpay.storage.base.CachedImage;
import com.netease.mpay.storage.base.ScrambledCipherCache;
import com.netease.mpay.storage.base.StoreBase;

/**
 *	游客记录管理器
 *	统一管理游客uuid、游客头像的保存
 */
public class GuestManager extends StoreBase {
	/**
	 * Always created, so it is the one store every read and write can rely on.
	 */
	private InternalStore internalStore;
	/**
	 * Null unless channel detail 2 is enabled and legacy external storage is in use; every method
	 * checks for null before using it.
	 */
	private LegacyStore legacyStore;
	/**
	 * Null unless channel detail 2 is enabled and scoped storage is in use; its label comes from
	 * the FilterConfig held by ConfigStore.
	 */
	private MediaStore2 mediaStore;
	
	public GuestManager(Context context, String storeKey) {
		super(context, storeKey);
		internalStore = new InternalStore(context, storeKey);
		boolean hasGusetChannel = LoginChannels.load(context, storeKey).getChannelDetail(2).enabled;
		legacyStore = null;
		mediaStore = null;
		if(hasGusetChannel)
		{
			// The two checks are independent, so the legacy store and the media store can both be
			// set at once.
			if (ScrambledCipherCache.isLegacyExternalStorage()) {
				legacyStore = new LegacyStore(context, storeKey);
			} 
			if (ScrambledCipherCache.isScopedStorage()) {
				ConfigStore fileNames = new ConfigStore(context, storeKey);
				FilterConfig fileterConfig = fileNames.getFilterConfig();
				mediaStore = new MediaStore2(context, storeKey, fileterConfig.label);
			} 
		}		
	}
	
	/**
	 * Clears both the record and the cached value in the internal store, then removes the app
	 * entry from each external store that was created.
	 */
	public void reset(){
		Logger2.log("reset the guest record");
		internalStore.clearRecord();
		internalStore.clearCache();
		if (legacyStore != null) {
			Logger2.log("reset the guest record in ExtLegacy");
			legacyStore.removeAppConfig();
		}
		if (mediaStore != null) {
			Logger2.log("reset the guest record in ExtMedia");
			mediaStore.removeAppConfig();
		}
	}
	
	public void saveInternal(GuideRecord event){
		internalStore.saveRecord(event);
	}
	
	/**
	 * Copies the internal value to the media store unless that value is missing or empty, or the
	 * media entry already holds the same storeKey and value. For example, internal "abc" with a
	 * media entry of (storeKey, "abc") writes nothing, while (otherKey, "abc") is rewritten with
	 * storeKey.
	 */
	public void syncUuidToMedia(CachedImage guestImg) {
		if (mediaStore == null) {
			return;
		}
		StringConfig config = internalStore.getConfig();
		if (config == null || TextUtils.isEmpty(config.value)) {
			return;
		}
		StringPairPayload entry = mediaStore.getAppConfig();
		if (entry != null) {
			if (TextUtils.equals(entry.secondValue, storeKey) &&
				TextUtils.equals(entry.firstValue, config.value)) {
				return;
			}
		} 
		StringPairPayload newEntry = new StringPairPayload();
		newEntry.secondValue = storeKey;
		newEntry.firstValue = config.value;
		Logger2.log("sync the uuid to GuestExtMedia : " + config.value);
		mediaStore.saveEntry(newEntry, guestImg);
	}
	
	/**
	 * Each store is written only when its content differs from uuid, so repeating a call with the
	 * same value causes no writes. The media store is skipped entirely unless shouldUpdateMedia is
	 * true; syncUuidToMedia can copy the value there later.
	 */
	public void saveUuid(String uuid,CachedImage guestImg,boolean shouldUpdateMedia){
		StringConfig config = internalStore.getConfig();
		if (config == null || !TextUtils.equals(uuid, config.value)) {	
			config = new StringConfig();
			config.value = uuid;
			Logger2.log("saveUUID to GuestInt : " + uuid);
			internalStore.saveConfig(config);
		}
		
		if (legacyStore != null) {
			StringPairPayload itemAt = legacyStore.getAppConfig();
			// A legacy entry saved under another storeKey counts as different and is overwritten
			// with this key and uuid.
			if (itemAt == null || 
				!TextUtils.equals(itemAt.secondValue, storeKey) ||
				!TextUtils.equals(itemAt.firstValue, uuid)) {
				itemAt = new StringPairPayload();
				itemAt.secondValue = storeKey;
				itemAt.firstValue = uuid;
				Logger2.log("saveUUID to GuestExtLegacy : " + uuid);
				legacyStore.saveEntry(itemAt);
			}
		}
		
		if(shouldUpdateMedia)
		{
			if (mediaStore != null) {
				StringPairPayload itemAt = mediaStore.getAppConfig();
				if (itemAt == null || 
					!TextUtils.equals(itemAt.secondValue, storeKey) ||
					!TextUtils.equals(itemAt.firstValue, uuid)) {
					itemAt = new StringPairPayload();
					itemAt.secondValue = storeKey;
					itemAt.firstValue = uuid;
					Logger2.log("saveUUID to GuestExtMedia : " + uuid);
					mediaStore.saveEntry(itemAt, guestImg);
				}
			}
		}
	}
	
	/**
	 * True only when a media store exists and its entry matches both storeKey and uuid. A null
	 * uuid matches only a null stored value, because TextUtils.equals treats two nulls as equal.
	 */
	public boolean hasMediaUuid(String uuid){
		if (mediaStore == null) {
			return false;
		}
		StringPairPayload itemAt = mediaStore.getAppConfig();
		if (itemAt == null || 
			!TextUtils.equals(itemAt.secondValue, storeKey) ||
			!TextUtils.equals(itemAt.firstValue, uuid)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first non-empty value, checking internal, then legacy, then media, or null if
	 * none has one. Unlike the write paths, the external entries are not checked against storeKey
	 * here.
	 */
	public String getUuid() {
		StringConfig config = internalStore.getConfig();
		if (config != null && !TextUtils.isEmpty(config.value)) {
			Logger2.log("getUUID in GuestInt : " + config.value);
			return config.value;
		}
		
		if (legacyStore != null) {
			StringPairPayload itemAt = legacyStore.getAppConfig();
			if (itemAt != null && !TextUtils.isEmpty(itemAt.firstValue)) {
				Logger2.log("getUUID in GuestExtLegacy : " + itemAt.firstValue);
				return itemAt.firstValue;
			}
		}
		
		if (mediaStore != null) {
			StringPairPayload entry = mediaStore.getAppConfig();
			if (entry != null && !TextUtils.isEmpty(entry.firstValue)) {
				Logger2.log("getUUID in GuestExtMedia : " + entry.firstValue);
				return entry.firstValue;
			}
		}
		
		return null;
	}
	
	/**
	 * Reads back the record stored by saveInternal from the internal store.
	 */
	public GuideRecord getInternalRecord(){
		return internalStore.getRecord();
	}	
}
