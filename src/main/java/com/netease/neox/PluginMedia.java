/*
 * Connects native engine code to Android media features. It creates video players and hardware
 * cameras and keeps them in lists, so that activity stop, resume and configuration events reach
 * every live instance. It launches the system video picker and recorder and reports their outcomes
 * through static native callbacks. It runs transcode and thumbnail jobs on worker threads,
 * described by a Bundle that comes back filled with results, and copies files into the MediaStore
 * gallery. onCreate must run first, because most methods use the stored activity.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.netease.cc.transcode.Transcode;
import com.netease.cc.transcode.Transcode.TranscodeCallBack;
import com.netease.neox.media.IVideoPlayer;
import com.netease.neox.media.UriUtils;
import com.netease.neox.media.VideoPlayerMemory;
import com.netease.neox.media.VideoPlayerTextured;
import com.netease.neox.media.VideoPlayerWindowed;
import com.netease.neox.media.camera.HWCamera;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PluginMedia extends PluginBase {
	
	public String getName() {
		return "media";
	}

	@Override
	public void onCreate(Activity context, Bundle savedInstanceState) {
		// Every player constructor, UI-thread launch, content resolver lookup and camera open
		// below uses this activity, so calls made before onCreate would hit a null context.
		m_context = context;
	}
	
	@Override public void onStop(Activity activity) {
		// Only players and cameras created through this plugin and not yet destroyed are in these
		// lists, so those are the ones paused and resumed with the activity.
		for (IVideoPlayer videoPlayer : m_video_players) {
			videoPlayer.onStop();
		}
		for (IHWCamera camera : m_cameras) {
			camera.onStop();
		}
	}
	
	@Override public void onResume(Activity activity) {
		for (IVideoPlayer videoPlayer : m_video_players) {
			videoPlayer.onResume();
		}
		for (IHWCamera camera : m_cameras) {
			camera.onResume();
		}
	}

	@Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only the two request codes this plugin sends are handled; results for any other code are
		// left alone.
		if (requestCode == REQUEST_PICK_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				// A file-system path resolved from the returned URI is preferred; if UriUtils
				// cannot resolve one, the raw URI string is reported instead. Any result code
				// other than OK or CANCELED counts as a failure.
				String filePath = UriUtils.getRealFilePath(activity, data.getData());
				nativeOnPickVideoSucceeded(filePath != null ? filePath : data.getDataString());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				nativeOnPickVideoCancelled();
			} else {
				nativeOnPickVideoFailed();
			}
		} else if (requestCode == REQUEST_CAPTURE_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = UriUtils.getRealFilePath(activity, data.getData());
				nativeOnCaptureVideoSucceeded(filePath != null ? filePath : data.getDataString());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				nativeOnCaptureVideoCancelled();
			} else {
				nativeOnCaptureVideoFailed();
			}
		}
	}
	
	@Override public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for (IVideoPlayer videoPlayer : m_video_players) {
			// Only windowed players receive configuration changes; textured and memory players are
			// skipped.
			if (videoPlayer instanceof VideoPlayerWindowed) {
				((VideoPlayerWindowed)videoPlayer).onConfigurationChanged(activity, newConfig);
			}
		}
	}
	
	public VideoPlayerWindowed createVideoPlayerWindowed() {
		// Each create method registers its player so that lifecycle forwarding reaches it; the
		// caller hands it back to destroyVideoPlayer to release it and stop forwarding.
		VideoPlayerWindowed videoPlayer = new VideoPlayerWindowed(m_context);
		m_video_players.add(videoPlayer);
		return videoPlayer;
	}
	
	public VideoPlayerTextured createVideoPlayerTextured() {
		VideoPlayerTextured videoPlayer = new VideoPlayerTextured(m_context);
		m_video_players.add(videoPlayer);
		return videoPlayer;
	}
	
	public VideoPlayerMemory createVideoPlayerMemory() {
		VideoPlayerMemory videoPlayer = new VideoPlayerMemory(m_context);
		m_video_players.add(videoPlayer);
		return videoPlayer;
	}
	
	public void destroyVideoPlayer(IVideoPlayer videoPlayer) {
		if (videoPlayer != null) {
			// The player is destroyed before it is unregistered; null is ignored.
			videoPlayer.destroy();
			m_video_players.remove(videoPlayer);
		}
	}
	
	public boolean pickVideo() {
		// The launch is posted to the UI thread and true is returned at once. The real outcome
		// arrives later, through onActivityResult, or through nativeOnPickVideoFailed when no app
		// can handle the intent.
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
				try {
					m_context.startActivityForResult(Intent.createChooser(chooserIntent, null), REQUEST_PICK_VIDEO);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
					nativeOnPickVideoFailed();
				}
			}
		});
		return true;
	}
	
	public boolean captureVideo(final int quality, final long durationLimit, final long sizeLimit) {
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
				// Limit video duration
				if (durationLimit > 0) {
					// durationLimit is in milliseconds and is passed in whole seconds, e.g. 15000
					// becomes 15; zero or negative means no limit.
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int)(durationLimit / 1000));
				}
				// EXTRA_SIZE_LIMIT is a byte count; zero or negative leaves the recording
				// unbounded by size.
				if (sizeLimit > 0) {
					intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
				}
				try {
					m_context.startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
					nativeOnCaptureVideoFailed();
				}
			}
		});
		return true;
	}
	
	/**
	 * Writes the outcome into the job's own Bundle. The constructor resets IsSuccessful to false,
	 * so a job that never reaches onSuccess is reported as failed.
	 */
	class MyTranscodeCallback implements TranscodeCallBack {
		private Bundle m_bundle = null;
		
		public MyTranscodeCallback(Bundle bundle) {
			m_bundle = bundle;
			bundle.putBoolean("IsSuccessful", false);
		}
		
		@Override
		public void onFailure() {
			m_bundle.putBoolean("IsSuccessful", false);
		}
		
		@Override
		public void onSuccess() {
			m_bundle.putBoolean("IsSuccessful", true);
		}
	}
	
	class MyTranscodeThread extends Thread {
		private Bundle m_bundle = null;
		public MyTranscodeThread(Bundle bundle) {
			m_bundle = bundle;
			// The task ID is taken from a static counter in the constructor, so it is already in
			// the Bundle when transcodeVideo returns it. The first job gets 1, the next 2, and so
			// on.
			bundle.putInt("TaskID", ++s_transcodeID);
		}
		@Override public void run() {
			MyTranscodeCallback callback = new MyTranscodeCallback(m_bundle);
			String inputPath = m_bundle.getString("InputPath");
			// A missing OutputPath becomes "", which means no transcode is run and only a
			// thumbnail is made.
			String outputPath = m_bundle.getString("OutputPath", "");
			int startTime = m_bundle.getInt("StartTime");
			// For example, StartTime 2000 and DurationLimit 5000 give endTime 7000. A missing
			// DurationLimit reads as 0, so startTime equals endTime, which means "to the end of
			// the source".
			int endTime = startTime + m_bundle.getInt("DurationLimit");
			int bitRate = m_bundle.getInt("BitRate");
			int outputWidth = m_bundle.getInt("OutputWidth");
			int outputHeight = m_bundle.getInt("OutputHeight");
			boolean keepAspect = m_bundle.getBoolean("KeepAspect");
			int rotateOption = m_bundle.getInt("Rotate");
			int rotateDegree = 0;
			// Rotate 1, 2 and 3 map to 90, 180 and 270 degrees; any other value gives 0.
			switch (rotateOption) {
			case 1: rotateDegree = 90; break;
			case 2: rotateDegree = 180; break;
			case 3: rotateDegree = 270; break;
			}
			// A zero duration or size means "take the source's value", so metadata is read only
			// when one of them is missing. A failed read reports the job at once, with
			// IsSuccessful still false from the callback constructor.
			if (startTime == endTime || outputWidth == 0 || outputHeight == 0) {
				Bundle info = retrieveVideoInfo(inputPath);
				if (info == null) {
					NXLog.e("Retrieve video " + inputPath + " failed.");
					nativeOnTranscodeVideoDone(m_bundle);
					return;
				}
				if (startTime == endTime) {
					// Duration is in milliseconds. For example, StartTime 3000 on a 10000 ms
					// source gives endTime 10000, and DurationLimit 7000 is written back; a start
					// at or past 10000 ends the job.
					endTime = (int)info.getLong("Duration");
					if (startTime >= endTime) {
						NXLog.e("Start time exceeds duration time");
						nativeOnTranscodeVideoDone(m_bundle);
						return;
					}
					// Resolved values are written back into the Bundle so the native side sees the
					// parameters actually used.
					m_bundle.putInt("DurationLimit", endTime - startTime);
				}
				if (outputWidth == 0) {
					outputWidth = info.getInt("Width");
					m_bundle.putInt("OutputWidth", outputWidth);
				}
				if (outputHeight == 0) {
					outputHeight = info.getInt("Height");
					m_bundle.putInt("OutputHeight", outputHeight);
				}
			}
			Transcode transcode = new Transcode();
			// ret starts at 0, so the thumbnail step still runs when no transcode was requested; a
			// nonzero result from transcodeFile skips it.
			int ret = 0;
			if (outputPath != null && outputPath.length() > 0) {
				// 转码到一个新的路径
				// The transcoder takes size, bit rate, fps (0: the source's), fast mode, start and
				// duration; it has no aspect or rotation setting.
				ret = transcode.transcodeFile(inputPath, outputPath, outputWidth, outputHeight,
										bitRate, 0, false, startTime, endTime - startTime, callback);
			}
			if (ret == 0) {
				String thumbnailPath = m_bundle.getString("ThumbnailPath");
				if (thumbnailPath != null && !thumbnailPath.isEmpty()) {
					// The snapshot comes from the transcoded output if there is one, otherwise
					// from the input. A null result removes ThumbnailPath, so the native side can
					// tell that no thumbnail exists.
					if (transcode.createVideoSnapShot(outputPath.length() > 0 ? outputPath : inputPath, thumbnailPath) == null) {
						m_bundle.remove("ThumbnailPath");
					} else if (outputPath.length() <= 0) {
						// 转码到指定路径时，结果在回调的onSuccess中设置；
						// 只生成缩略图时在此直接设置
						m_bundle.putBoolean("IsSuccessful", true);
					}
				}
			}
			// Every return path in run reports exactly once, with the same Bundle the caller
			// filled.
			nativeOnTranscodeVideoDone(m_bundle);
		}
	}
	
	/**
	 * Gives callers an empty Bundle to fill with the keys that MyTranscodeThread reads.
	 */
	public Bundle newBundle() {
		return new Bundle();
	}
	
	/**
	 * Returns the task ID immediately; the outcome arrives later through
	 * nativeOnTranscodeVideoDone. On a start failure it returns 0, which never equals an issued
	 * ID, since those start at 1.
	 */
	public int transcodeVideo(Bundle bundle) {
		MyTranscodeThread transcodeThread = new MyTranscodeThread(bundle);
		try {
			transcodeThread.start();
		} catch (IllegalThreadStateException ex) {
			ex.printStackTrace();
			return 0;
		}
		return bundle.getInt("TaskID");
	}
	
	public static native void nativeOnTranscodeVideoDone(Bundle bundle);
	
	/**
	 * The existence and extension checks run on the caller's thread, and the copy runs on a new
	 * thread. Every path reports nativeOnSaveAlbum once for the given path.
	 */
	public void saveAlbum(final String path) {
		NXLog.i(0, "saveAlbum " + path);
		final File fd = new File(path);
		if (!fd.exists()) {
			NXLog.e("File not exist!");
			nativeOnSaveAlbum(path, false);
			return;
		}
		final int ext = path.lastIndexOf(".");
		if (ext == -1) {
			NXLog.e("Extension not found");
			nativeOnSaveAlbum(path, false);
			return;
		}
		// The extension is taken from the last dot anywhere in the path. For example, "/x/a.MP4"
		// gives ".MP4", which is treated as video and passed on as ".mp4". A path whose only dot
		// is in a directory name gives a non-video extension, so it goes the image route.
		final String extension = path.substring(ext);
		final boolean isVideo = extension.equalsIgnoreCase(".mov") ||
								extension.equalsIgnoreCase(".mp4") || 
								extension.equalsIgnoreCase(".avi") || 
								extension.equalsIgnoreCase(".wmv") || 
								extension.equalsIgnoreCase(".mkv");
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (isVideo) {
					saveVideoToAlbum(path, extension.toLowerCase());
				} else {
					saveImageToAlbum(path);
				}
			}
		};
		thread.start();
	}
	
	private void saveVideoToAlbum(String path, String extension) {
		NXLog.i(0, "Saving video");
		if (insertVideo(m_context.getContentResolver(), path, extension)) {
			nativeOnSaveAlbum(path, true);
		} else {
			nativeOnSaveAlbum(path, false);
		}
	}

	/**
	 * The title is the file name without its extension, e.g. "/x/clip.mp4" with ".mp4" gives
	 * "clip" and MIME "video/mp4". The row is inserted first and the bytes are then copied into
	 * it. Any exception deletes the row, so false means that no gallery entry remains.
	 */
	private static boolean insertVideo(ContentResolver cr, String videoPath, String extension) {
		// Save the name of a video in a ContentValues map.
		ContentValues values = new ContentValues();
		values.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
		int slash = videoPath.lastIndexOf('/');
		String title = slash == -1 ? videoPath : videoPath.substring(slash + 1);
		title = title.substring(0, title.length() - extension.length());
		values.put(Video.Media.TITLE, title);
		values.put(Video.Media.DISPLAY_NAME, title);
		values.put(Video.Media.MIME_TYPE, "video/" + extension.substring(1));

		// Copy the video file into the new media entry.
		Uri videoTable = null;
		OutputStream outputStream = null;
		FileInputStream inputStream = null;
		try {
			videoTable = cr.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
			outputStream = cr.openOutputStream(videoTable);
			inputStream = new FileInputStream(videoPath);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of file, which ends the loop; the buffer size only sets the
			// chunk size.
			while ((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			NXLog.logException(e);
			closeQuietly(inputStream);
			closeQuietly(outputStream);
			// try to remove the video table if it is created
			if (videoTable != null) {
				cr.delete(videoTable, null, null);
				videoTable = null;
			}
		}
		return videoTable != null;
	}

	/**
	 * Used on the error path, so a failure while closing is logged instead of escaping the cleanup
	 * that follows.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				NXLog.logException(e);
			}
		}
	}
	
	private void saveImageToAlbum(String path) {
		NXLog.i(0, "Saving image");
		// The file is decoded and later re-encoded as JPEG at quality 50, so the gallery copy is
		// always a JPEG and is not byte-identical to the source.
		Bitmap image = BitmapFactory.decodeFile(path);
		if (image == null) {
			NXLog.e("Failed to decode the image file: " + path);
			nativeOnSaveAlbum(path, false);
			return;
		}
		if (insertImage(m_context.getContentResolver(), image)) {
			nativeOnSaveAlbum(path, true);
		} else {
			nativeOnSaveAlbum(path, false);
		}
	}
	
	/**
	 * Inserts an image row, writes the JPEG into it, then reads the system MINI thumbnail for the
	 * new ID and stores a 50 by 50 MICRO thumbnail from it. An exception at any step deletes the
	 * row and returns false.
	 */
	private static boolean insertImage(ContentResolver cr, Bitmap source) {
		ContentValues values = new ContentValues();
		values.put(Images.Media.MIME_TYPE, "image/jpeg"); 
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		
		Uri url = null;
		try {
			url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			Bitmap thumb = null;
			if (source == null) {
				NXLog.e("Failed to create thumbnail, removing original");
				cr.delete(url, null, null);
				url = null;
			} else {
				OutputStream outStream = cr.openOutputStream(url);
				try {
					source.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
				} finally {
					outStream.close();
				}
				// The numeric ID is the last path segment of the URI that insert returned.
				long id = ContentUris.parseId(url);
				thumb = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, null);
				storeThumbnail(cr, thumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
			}
		} catch (Exception e) {
			NXLog.logException(e);
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}
		return url != null;
	}
	
	/**
	 * Scales the source to exactly width by height, ignoring its aspect ratio. For example, a 512
	 * by 384 source with targets of 50 gets scale factors 50/512 ≈ 0.098 and 50/384 ≈ 0.130.
	 */
	private static final void storeThumbnail(ContentResolver cr,
			Bitmap source, long id, float width, float height, int kind) {

		// create the matrix to scale it
		Matrix matrix = new Matrix();

		float scaleX = width / source.getWidth();
		float scaleY = height / source.getHeight();

		matrix.setScale(scaleX, scaleY);

		Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

		ContentValues values = new ContentValues(4);
		values.put(Images.Thumbnails.KIND, kind);
		values.put(Images.Thumbnails.IMAGE_ID, (int) id);

		values.put(Images.Thumbnails.HEIGHT, thumb.getHeight());
		values.put(Images.Thumbnails.WIDTH, thumb.getWidth());

		// A failed thumbnail write is only logged, so the image save that called this still
		// reports success.
		Uri url = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

		try {
			OutputStream thumbOut = cr.openOutputStream(url);
			try {
				thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			} finally {
				thumbOut.close();
			}
		} catch (Exception ex) {
			NXLog.i(0,String.format("Save thumbnail %s failed!",url!=null?url.toString():"(null)"));
			NXLog.logException(ex);
		}
	}
	
	public static native void nativeOnSaveAlbum(String path, boolean succeeded);
	
	/**
	 * Returns Duration in milliseconds, BitRate in kbps when known, and Width and Height. Missing
	 * width, height or duration metadata makes a parse throw, so the method returns null. The
	 * retriever is released on both the success path and the error path.
	 */
	public Bundle retrieveVideoInfo(String path) {
		Bundle returned = new Bundle();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				retriever.setDataSource(m_context, uri);
			} else {
				retriever.setDataSource(path);
			}
			// Get video size and duration in millisecond.
			int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			returned.putLong("Duration", duration);
			// Get bitrate in kbps.
			String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if (bitrateString != null) {
				// Bits per second become kbps, e.g. 2500000 gives 2500.
				int bitrate = Integer.parseInt(bitrateString) / 1000;
				returned.putInt("BitRate", bitrate);
			}
			// The rotation key exists only from API 17. When rotation is 90 or 270 the sides are
			// swapped, so a 1920 by 1080 stream rotated 90 is reported as 1080 by 1920; older
			// devices report unrotated sizes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				String rotateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (rotateString != null) {
					int rotate = Integer.parseInt(rotateString);
					if (rotate == 90 || rotate == 270) {
						int t = width;
						width = height;
						height = t;
					}
				}
			}
			returned.putInt("Width", width);
			returned.putInt("Height", height);
		} catch (Exception ex) {
			ex.printStackTrace();
			releaseRetriever(retriever);
			return null;
		}
		releaseRetriever(retriever);
		return returned;
	}

	// release() declares IOException from API 29 on
	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			NXLog.logException(e);
		}
	}
	
	public int getCameraCount() {
		// API 21 and above use the camera2 neox.HWCamera, older systems media.camera.HWCamera; the other camera methods use the
		// same split.
		return Build.VERSION.SDK_INT >= 21 ? com.netease.neox.HWCamera.getCameraCount(m_context) : HWCamera.getCameraCount();
	}
	
	public int getCameraFacing(int index) {
		return Build.VERSION.SDK_INT >= 21 ? com.netease.neox.HWCamera.getCameraFacing(m_context, index) : HWCamera.getCameraFacing(index);
	}
	
	public IHWCamera openCamera(int index, int textureID) {
		// A camera is bound to the caller's texture before it is registered. A null result is
		// returned without being tracked.
		IHWCamera camera = Build.VERSION.SDK_INT >= 21 ? com.netease.neox.HWCamera.openCamera(m_context, index) : HWCamera.openCamera(m_context, index);
		if (camera != null) {
			camera.bindTexture(textureID);
			m_cameras.add(camera);
		}
		return camera;
	}
	
	public void destroyCamera(IHWCamera camera) {
		if (camera != null) {
			// The camera is closed before it is unregistered, so it gets no further lifecycle
			// calls.
			camera.close();
			m_cameras.remove(camera);
		}
	}
	
	public static native void nativeOnPickVideoSucceeded(String path);
	
	public static native void nativeOnPickVideoCancelled();
	
	public static native void nativeOnPickVideoFailed();
	
	public static native void nativeOnCaptureVideoSucceeded(String path);
	
	public static native void nativeOnCaptureVideoCancelled();
	
	public static native void nativeOnCaptureVideoFailed();

	/**
	 * These hold the players and cameras created here and not yet destroyed; the lifecycle methods
	 * iterate over them.
	 */
	private ArrayList<IVideoPlayer> m_video_players = new ArrayList<IVideoPlayer>();
	private ArrayList<IHWCamera> m_cameras = new ArrayList<IHWCamera>();
	private Activity m_context = null;
	
	/**
	 * Static, so task IDs keep increasing across all plugin instances.
	 */
	private static int s_transcodeID = 0;

	/**
	 * These are fixed positive request codes, and onActivityResult matches results against them.
	 */
	private static final int REQUEST_PICK_VIDEO = Math.abs(-624728435);
	private static final int REQUEST_CAPTURE_VIDEO = Math.abs(1982808114);
}
