/*
 * Caches images downloaded from network URLs as files named by the hex MD5 of the URL. When
 * external storage is requested and mounted, files live in an images directory. An ImageList kept
 * in the store's cache.xml records a key and fingerprint for each file, which decides whether a
 * cached file is reused or deleted and fetched again. Otherwise the file goes to the app cache
 * directory, and loadBitmap deletes it after decoding when useExternal is false. Both preload and
 * loadBitmap go through fetchImageFile.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.netease.mpay.Logger2;
import com.netease.mpay.exception.StoreException;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.ImageInfo;
import com.netease.mpay.config.model.ImageList;
import com.netease.mpay.storage.base.ExternalLegacyStore;
import com.netease.mpay.storage.base.PathUtil;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.net.NetException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *	头像缓存器
 */
public class ImageCache extends ExternalLegacyStore {
	public ImageCache(Context context,String storeKey){
		super(context, storeKey, "cache.xml", false, false);
	}

    /**
     *  获取图片存储路径
     *	@param 应用上下文
     */
    private static String getImageDir(Context context) {
        // The return value of mkdirs is ignored, and the path is returned either way.
        String path = PathUtil.buildPath(context, new String[]{"images"}, false);
        File dirs = new File(path);
        if (!dirs.exists() || !dirs.isDirectory()) {
        	dirs.mkdirs();
        }
        return path;
    }
    
	/**
	 * Replaces any entry with the same key instead of adding a second one; a missing list or list
	 * field starts a new empty list. Does nothing when external storage is not mounted, and store
	 * errors are only logged.
	 */
	private void saveImageInfo(ImageInfo payload) {
		if (!isExternalStorageMounted()) {
			return;
		}
		try {		
			ImageList imageList = (ImageList) loadStore(true);
			if (imageList != null && imageList.images != null) {
				Iterator<ImageInfo> itr = imageList.images.iterator();
				while (itr.hasNext()) {
					ImageInfo info = itr.next();
					if (info.key.equals(payload.key)) {
						// Removing through the list instead of the iterator works here only
						// because the loop breaks right after.
						imageList.images.remove(info);
						break;
					}
				}
			} else {
				imageList = new ImageList();
				imageList.images = new ArrayList<ImageInfo>();
			}
			imageList.images.add(payload);
			saveStore(imageList);
		} catch (StoreException e) {
			Logger2.log(e);
		}		
	}

	/**
	 * Supplies the record type that createStore hands to the base store.
	 */
	protected ImageList createList(){
		return new ImageList();
	}
    
	/**
	 * 获取图片文件
	 * @param url - 图片地址
	 * @param useExternal - 是否使用外置的图片存储器
	 * @param shouldDownload - 在图片不存在时，是否下载图片
	 * @return - 图片文件
	 */
    private File fetchImageFile(String url, boolean useExternal, boolean shouldDownload) {
		// Non-network URLs, including null, return null before any file or network work.
		if (!URLUtil.isNetworkUrl(url)) {
			return null;
		}
		File file = null;
		try {
            String key = hashUrl(url);
            // Falls back to the app cache directory when storage is not mounted, even if
            // useExternal is true.
            boolean isExternal = (useExternal && isExternalStorageMounted());
            if (!isExternal) {
                File cacheDir = context.getCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // This name is the same hex MD5 string as key.
                file = new File(cacheDir, WidgetUtils.bytesToHex(WidgetUtils.md5(url.getBytes())));
            } else {
                // The key is appended directly to the images directory string.
                file = new File(getImageDir(context) + key);
                ImageInfo info = findImageInfo(key);
                if (info != null) {
                    // A recorded entry is trusted only if the file exists and its name plus
                    // current length equals the stored fingerprint. For example, with file name
                    // ab12 and fingerprint ab122048, a 2048-byte file is returned at once. A
                    // 1000-byte file gives ab121000, so the file is deleted, the entry dropped,
                    // and control falls through to the download.
                    String fp = file.getName() + file.length();
                    if (!info.fingerprint.equals(fp) || !(file.exists() && file.isFile())) {
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        removeImageInfo(info);
                    } else {
                        return file;
                    }
                }
            }
            // Without shouldDownload, a File is still returned even if nothing exists at that
            // path. After a download, only the external path records an entry, built from key and
            // the downloaded length.
            if (shouldDownload) {
                HttpRequest request = new HttpRequest(0, url, null, null);
                HttpStackFactory.getStack().download(request, file);
                if (isExternal) {
                    ImageInfo info = new ImageInfo();
                    info.key = key;
                    info.fingerprint = key + file.length();
                    saveImageInfo(info);
                }
            }
		} catch (NetException e) {
			Logger2.log(e);
		} catch (Exception e) {
			Logger2.log(e);
		}
		return file;
	}
    
    private String hashUrl(String url) {
    	return WidgetUtils.bytesToHex(WidgetUtils.md5(url.getBytes()));
    }
	
	private void removeImageInfo(ImageInfo payload) {
		if (!isExternalStorageMounted()) {
			return;
		}
		try {
			// An entry is removed, and the list saved, only when both key and fingerprint match.
			ImageList imageList = (ImageList) loadStore(true);
			if (imageList != null && imageList.images != null) {
				Iterator<ImageInfo> itr = imageList.images.iterator();
				while (itr.hasNext()) {
					ImageInfo info = itr.next();
					if (info.key.equals(payload.key) && info.fingerprint.equals(payload.fingerprint)) {
						imageList.images.remove(info);
						saveStore(imageList);
						break;
					}
				}
			}
		} catch (StoreException e) {
			Logger2.log(e);
		}
	}
	
	/**
	 * Returns a copy of the first entry for key, so callers cannot alter the stored list through
	 * it. A load failure is logged and treated as not found.
	 */
	private ImageInfo findImageInfo(String key) {
		if (!isExternalStorageMounted()) {
			return null;
		}
		ImageList payload = null;
		try {
			payload = (ImageList) loadStore(true);
		} catch (StoreException e) {
			Logger2.log(e);
		}
		if (payload != null && payload.images != null) {
			for (ImageInfo info : payload.images) {
				if (info.key.equals(key)) {
					ImageInfo ret = new ImageInfo();
					ret.key = info.key;
					ret.fingerprint = info.fingerprint;
					Logger2.log("getImageInfo", ret);
					return ret;
				}
			}
		}
		return null;
	}
    
	/**
	 * 获取图片
	 * @param url - 图片地址
	 * @param width - 图片宽度
	 * @param height - 图片高度
	 * @param useExternal - 是否使用外置的图片存储器
	 * @param shouldDownload - 在图片不存在时，是否下载图片
	 * @return - 返回图片
	 */
	public Bitmap loadBitmap(String url, int width, int height, boolean useExternal, boolean shouldDownload) {
		Bitmap bmp = null;
		// Width and height go straight to BitmapUtils.decodeFileScaled; the overload below passes
		// -1 for both.
		File file = fetchImageFile(url, useExternal, shouldDownload);
		if (file != null) {
			bmp = BitmapUtils.decodeFileScaled(file, width, height);
			 // 不使用外置存储时，每次获取完图片后，无论返回是否成功均删除文件
			if (!useExternal) {
				// With useExternal true the file is kept for reuse, including a cache-directory
				// file written while storage was unmounted.
				try {
					file.delete();
				} catch (SecurityException e) {
					Logger2.log(e);
				} catch (Exception e) {
					Logger2.log(e);
				}
			}
		}
		return bmp;
	}
	
	public Bitmap loadBitmap(String url, boolean useExternal, boolean shouldDownload) {
		return loadBitmap(url, -1, -1, useExternal, shouldDownload);
	}
	
	/**
	 * Fetches into external storage and records the entry when storage is mounted, skipping the
	 * download if a valid entry already exists; the File is discarded.
	 */
	public void preload(String url) {
		fetchImageFile(url, true, true);
	}
	
	@Override
	protected BaseRecord createStore(){
		return createList();
	}
}
