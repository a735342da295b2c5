/*
 * Picks a camera preview size from a device's supported list and derives a video bitrate from it.
 * At class load the static block lowers SUPPORT_HEIGHT and SUPPORT_WIDTH to the limits of the
 * device's H.264 encoders, and getStreamSizeApproachScreen later skips sizes above them. Both
 * selection paths first keep only sizes whose width is not above their height and whose sides are
 * both at least 720. getPreviewSize returns the last size of the leading sorted run inside a
 * quality band. getStreamSizeApproachScreen matches the screen's aspect ratio and falls back to
 * getBaseSize without the encoder limits.
 */
package com.netease.glfacedetect.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.glfacedetect.utils.ScreenUtil;
import com.netease.glfacedetect.video.cameraview.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLGetPreviewParaUtil {
    /**
     * Mutable static limits; the static block below only lowers them from these starting values.
     */
    public static int SUPPORT_HEIGHT = 1920;
    public static int SUPPORT_WIDTH = 1080;
    public static int NORMAL_VIDEOBITRATE = 4608000;

    // 按设备 H.264 编码器支持的最大宽高收紧 SUPPORT_HEIGHT / SUPPORT_WIDTH
    static {
        int numCodecs = MediaCodecList.getCodecCount();
        if (numCodecs > 0) {
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo != null && codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    if(types != null && types.length != 0){
                        for (int j = 0; j < types.length; j++) {
                            // The API 21 check sits in the same condition, so on older devices
                            // nothing is read and the 1920 and 1080 defaults stay.
                            if(types[j] != null && types[j].equals("video/avc")
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                MediaCodecInfo.CodecCapabilities codeCapabilities = null;
                                codeCapabilities = codecInfo
                                        .getCapabilitiesForType("video/avc");
                                if(codeCapabilities != null && codeCapabilities.getVideoCapabilities() != null
                                        && codeCapabilities.getVideoCapabilities().getSupportedWidths() != null
                                        && codeCapabilities.getVideoCapabilities().getSupportedHeights() != null){
                                    int maxWidth = codeCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                                    int maxHeight =  codeCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                                    // The longer encoder side caps SUPPORT_HEIGHT and the shorter
                                    // caps SUPPORT_WIDTH, so a 1080x1920 limit in either
                                    // orientation gives 1920 and 1080; with several encoders the
                                    // smallest limit found wins.
                                    if(Math.max(maxWidth,maxHeight) < SUPPORT_HEIGHT){
                                        SUPPORT_HEIGHT = Math.max(maxWidth,maxHeight);
                                    }
                                    if(Math.min(maxWidth,maxHeight) < SUPPORT_WIDTH){
                                        SUPPORT_WIDTH = Math.min(maxWidth,maxHeight);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
	/**
	 * 根据分辨率获取预览帧。
	 */
	public static Size getPreviewSize(GLVideoQuality videoResolution, List<Size> allPreviewSize) {
        if(allPreviewSize == null || allPreviewSize.size() == 0){
            return null;
        }

        // The filter builds a new list, so the sort below reorders that copy and not the caller's
        // list.
        allPreviewSize = getHeightMoreThanWidthAndRemoveSmall(allPreviewSize);

        if(allPreviewSize == null || allPreviewSize.size() == 0){
            return null;
        }

        try {
            // Ascending by width, then height, which getBetweenSize relies on to stop at the first
            // size outside the band; if sorting throws, the list stays in camera order and
            // selection still runs.
            Collections.sort(allPreviewSize, new Comparator<Size>() {
                @Override
                public int compare(Size size1, Size size2) {
                    try {
                    int sub = size1.getWidth() - size2.getWidth();
                    if(sub == 0){
                        return size1.getHeight() - size2.getHeight();
                    }else{
                        return sub;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

		GetPreviewSize getMaxSize = null;
		GetPreviewSize getMinSize = null;
		
		// Each quality maps to a lower and an upper bound; any other value, null included, falls
		// to the HIGH band.
		if(videoResolution == GLVideoQuality.LOW){
			getMinSize = mZeroQualitySize;
			getMaxSize = mLowQualitySize;
		}else if(videoResolution == GLVideoQuality.MEDIUM){
			getMinSize = mLowQualitySize;
			getMaxSize = mMediumQualitySize;
		}else if(videoResolution == GLVideoQuality.HIGH){
			getMinSize = mMediumQualitySize;
			getMaxSize = mHighQualitySize;
		}else{
			getMinSize = mMediumQualitySize;
			getMaxSize = mHighQualitySize;
		}
		Size resultPreviewSize = getBetweenSize(getMinSize, getMaxSize, allPreviewSize);
		// If nothing fits the band, the search is retried with a 0x0 lower bound so only the upper
		// bound applies.
		if(resultPreviewSize == null){
			return getBetweenSize(mZeroQualitySize, getMaxSize, allPreviewSize);
		}
		
		return resultPreviewSize;
	}
	
	/**
	 * Walks the sorted list from the smallest size, remembering each one within min and max on
	 * both sides and stopping at the first that is not, so it returns the last of that leading run
	 * or null. For the HIGH band and [720x1280, 1080x1920], 720x1280 is kept, 1080x1920 exceeds
	 * 720x1280 and ends the scan, giving 720x1280.
	 */
	private static Size getBetweenSize(GetPreviewSize min, GetPreviewSize max,List<Size> allPreviewSize){
		if(allPreviewSize == null || min == null || max == null){
			return null;
		}
		Size resultPreviewSize = null;
		for(int i = 0; i < allPreviewSize.size(); i++){
			// feature 去掉过高或过小的分辨率
			Size previewSize = allPreviewSize.get(i);
			if(isAllSizeSame(min, max, previewSize)){
				return previewSize;
			}
			boolean bigger = isSizeBiggerOrSmaller(min, previewSize,true);
			boolean smaller = isSizeBiggerOrSmaller(max, previewSize,false);
			if (bigger && smaller) {
				resultPreviewSize = previewSize;
			}else{
				break;
			}
		}
		return resultPreviewSize;
	}
	
	private static boolean isAllSizeSame(GetPreviewSize min, GetPreviewSize max, Size previewSize){
		return min != null && max != null && previewSize != null && min.mWidth == max.mWidth
				&& min.mHeight == max.mHeight && max.mWidth == previewSize.getWidth() && max.mHeight == previewSize.getHeight();
	}
	
	/**
	 * 判断previewSize是否比min大。或比max小。
	 */
	private static boolean isSizeBiggerOrSmaller(GetPreviewSize min, Size previewSize, boolean whichBigger){
		if(min == null || previewSize == null){
			return false;
		}
		// True tests both sides against the bound as a floor, false as a ceiling; in the false
		// case the parameter named min holds the upper bound.
		if(whichBigger){
			return previewSize.getWidth() >= min.mWidth && previewSize.getHeight() >= min.mHeight;
		}else{
			return previewSize.getWidth() <= min.mWidth && previewSize.getHeight() <= min.mHeight;
		}
	}
	
	/**
	 * Copies into a new list, in the original order, the sizes whose width is at most their height
	 * and whose sides are both at least 720, so 1280x720 is dropped while 720x1280 stays.
	 */
	private static List<Size> getHeightMoreThanWidthAndRemoveSmall(List<Size> allPreviewSize){
		if(allPreviewSize == null){
			return allPreviewSize;
		}
		
		List<Size> result = new ArrayList<>();
		
		for(int i = 0; i < allPreviewSize.size(); i++){
			Size size = allPreviewSize.get(i);
			if(size.getWidth() <= size.getHeight()
					&& size.getWidth()>= 720 && size.getHeight() >= 720){
				result.add(size);
			}
		}
		return result; 
	}

	private static List<Size> getWidthMoreThanHeight(List<Size> allPreviewSize){
		if(allPreviewSize == null){
			return allPreviewSize;
		}

		List<Size> result = new ArrayList<>();

		for(int i = 0; i < allPreviewSize.size(); i++){
			Size size = allPreviewSize.get(i);
			if(size.getWidth() >= size.getHeight()){
				result.add(size);
			}
		}
		return result;
	}

    public static Size getStreamSizeApproachScreen(List<Size> allPreviewSize){
        if (allPreviewSize == null || allPreviewSize.size() == 0) {
            return null;
        }

        allPreviewSize = getHeightMoreThanWidthAndRemoveSmall(allPreviewSize);

        if(allPreviewSize == null || allPreviewSize.size() == 0){
            return null;
        }

        Size size = null;
        try {

            // The cast comes before the division, so for example 2340 over 1080 gives about 2.167
            // rather than integer 2.
            float screenRatio = (float)ScreenUtil.screenMax / ScreenUtil.screenMin; //屏宽比

            List<Float> ratioGaps = new ArrayList<>();
            Map<Float, Size> gapsMapSize = new HashMap<>(); //map宽高比差值与size映射

            for(int i = 0; i < allPreviewSize.size(); i++){
                // feature 去掉过高或过小的分辨率
                Size previewSize = allPreviewSize.get(i);
                float width = previewSize.getWidth();
                float height = previewSize.getHeight();

                // Sizes above the limits set in the static block are skipped, so 1440x2560 is
                // ignored while SUPPORT_HEIGHT is 1920.
                if(height > SUPPORT_HEIGHT || width > SUPPORT_WIDTH){
                    continue;
                }

                if(height < width){
                    float temp = width;
                    width = height;
                    height = temp;
                }

                // Distance between the size's long-over-short ratio and the screen's; against
                // 2.167, both 1080x1920 and 720x1280 give 1.778 and a gap of about 0.389.
                float gap = Math.abs(height / width - screenRatio);

                // Equal gaps share one key, so on a tie the later size in the camera's list
                // replaces the earlier.
                gapsMapSize.put(gap, previewSize);
                ratioGaps.add(gap);
            }
            // If every size was skipped, Collections.min throws on the empty list; the catch
            // leaves size null and the fallback below runs.
            size = gapsMapSize.get(Collections.min(ratioGaps));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The fallback repeats the ratio match on the filtered list with no encoder limit.
        return size != null ? size : getBaseSize(allPreviewSize);
    }

    /**
     * Same ratio match as above but without the size limit; returns null if anything throws, for
     * example on an empty list.
     */
    private static Size getBaseSize(List<Size> allPreviewSize){
        try {
            float screenRatio = (float)ScreenUtil.screenMax / ScreenUtil.screenMin; //屏宽比

            List<Float> ratioGaps = new ArrayList<>();
            Map<Float, Size> gapsMapSize = new HashMap<>(); //map宽高比差值与size映射

            for(int i = 0; i < allPreviewSize.size(); i++){
                Size previewSize = allPreviewSize.get(i);
                float width = previewSize.getWidth();
                float height = previewSize.getHeight();

                if(height < width){
                    float temp = width;
                    width = height;
                    height = temp;
                }

                float gap = Math.abs(height / width - screenRatio);

                gapsMapSize.put(gap, previewSize);
                ratioGaps.add(gap);
            }
            return gapsMapSize.get(Collections.min(ratioGaps));
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Bitrate is width*height*6*15/20, that is 4.5 per pixel: 1080x1920 gives 9,331,200 and
     * 720x1280 gives 4,147,200.
     */
    public static int getVideoBitRate(Size size){
        if(size == null){
            return NORMAL_VIDEOBITRATE;
        }
        int bitratePerPixel = 6;
        long per5Bit = size.getWidth() * size.getHeight() * bitratePerPixel * 15;
        long lessBiterate = per5Bit / 20;

        return (int)lessBiterate;
    }
	
	/**
	 * Plain width and height pair used as a band end by getBetweenSize.
	 */
	private static class GetPreviewSize {
		public int mWidth;
		public int mHeight;

		public GetPreviewSize(int mWidth, int mHeight) {
			this.mWidth = mWidth;
			this.mHeight = mHeight;
		}
	}
	/**
	 * These are read by getPreviewSize as band ends; 0x0 also serves as the fallback lower bound.
	 */
	private static GetPreviewSize mZeroQualitySize = new GetPreviewSize(0, 0);
	private static GetPreviewSize mLowQualitySize = new GetPreviewSize(480, 640);
	private static GetPreviewSize mMediumQualitySize = new GetPreviewSize(490, 540);
	private static GetPreviewSize mHighQualitySize = new GetPreviewSize(720, 1280);

}
