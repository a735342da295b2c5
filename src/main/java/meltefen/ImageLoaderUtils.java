/*
 * Configures Universal Image Loader once in initImageLoader, then loads or displays images with
 * options from ImageLoaderOptions. initImageLoader must run before the other methods, because
 * UIL's singleton refuses to load images until it has a configuration. Listeners are wrapped in
 * ImageLoadingDelegate, and loadBitmap exposes a load as an Observable.
 */
package meltefen;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

// Thin wrapper around UIL
public class ImageLoaderUtils extends ImageLoaderOptions {

	static {
		new HashMap<String, Object>();
	}

	/**
	 * A null listener is passed to UIL as null; otherwise it is wrapped together with a fresh
	 * ImageLoadingListenerImpl.
	 */
	public static void loadImage(String url, ImageLoadListener2 listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions cachedOptions = ImageLoaderOptions.cachedOptions;
		ImageLoadingListenerImpl impl = new ImageLoadingListenerImpl();
		imageLoader.loadImage(url, cachedOptions,
				listener == null ? null : new ImageLoadingDelegate(impl, listener));
	}

	public static void initImageLoader(String tag) {
		File cacheDir = null;
		// The external storage state is read once and kept in DeviceInfo.cachedValue, and later
		// calls reuse that value.
		if (DeviceInfo.cachedValue == null) {
			DeviceInfo.cachedValue = Environment.getExternalStorageState();
		}
		if ("mounted".equals(DeviceInfo.cachedValue)) {
			File sdDir = new File(CcDirectory.rootDir + "/images");
			// A failed mkdirs is only logged. The readable and writable check below decides
			// whether the folder becomes the disk cache, so without it no disk cache is
			// configured.
			if ((!sdDir.isDirectory() || !sdDir.exists()) && !sdDir.mkdirs()) {
				CLog.w(tag, "new IMAGES_DIRECTORY failed!");
			}
			if (sdDir.canRead() && sdDir.canWrite()) {
				cacheDir = sdDir;
			}
		}
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				AppContextHolder.getContext())
				.threadPriority(5);
		if (cacheDir != null) {
			LruDiskCache diskCache = null;
			try {
				// The disk cache limit of 52428800 bytes is 50 MiB, and file names come from the
				// URL hash code.
				diskCache = new LruDiskCache(cacheDir,
						new HashCodeFileNameGenerator(), 52428800L);
			} catch (Exception e) {
				CLog.e(tag, "new LruDiskCache error", e, new Object[0]);
			}
			builder.diskCache(diskCache);
		}
		builder.tasksProcessingOrder(QueueProcessingType.FIFO);
		HeaderImageDownloader downloader = new HeaderImageDownloader(
				AppContextHolder.getContext());
		AppContextHolder.getContext();
		String uid = AppConfig.getDeviceSN();
		downloader.appVersion = "0.0.1";
		downloader.deviceId = uid;
		builder.imageDownloader(downloader);
		// Decoded images for memory are bounded to 480 by 800. The LRU memory cache holds at most
		// 8388608 bytes (8 MiB), and only one size per image is kept in memory.
		builder.memoryCacheExtraOptions(480, 800);
		builder.threadPoolSize(3);
		builder.memoryCache(new LRULimitedMemoryCache(8388608));
		builder.memoryCacheSize(8388608);
		builder.denyCacheImageMultipleSizesInMemory();
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
		com.nostra13.universalimageloader.utils.L.writeLogs(false);
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderOptions.cachedOptions);
	}

	public static void displayImageWithPlaceholder(ImageView imageView, String url,
			int placeholderResId) {
		// Builds fresh options cloned from defaultOptions, with one placeholder for loading, empty
		// URL and failure, plus power-of-two downsampling and both caches.
		DisplayImageOptions options =
				new DisplayImageOptions.Builder()
						.cloneFrom(ImageLoaderOptions.defaultOptions)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.showImageOnLoading(placeholderResId)
						.showImageForEmptyUri(placeholderResId)
						.showImageOnFail(placeholderResId)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
		ImageLoader.getInstance().displayImage(url, imageView, options, null);
	}

	public static Observable<Bitmap> loadBitmap(String url) {
		// Returns a cold Observable; BitmapObservable runs on the io scheduler only once it is
		// subscribed.
		return Observable
				.create(new BitmapObservable(url))
				.subscribeOn(Schedulers.io());
	}
}
