/*
 * Decides whether the device can run H.264 transcoding through hardware MediaCodec.
 * isMediaCodecEnable gates on the API level, then asks the two scanners for a hardware decoder and
 * a hardware encoder of the AVC type. Each scanner walks the system MediaCodecList, filters by
 * direction and MIME type, and rejects candidates that isSoft classifies as software.
 */
package com.netease.cc.transcode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class MediaCodecUtil {
    /**
     * True only on API 18 or later and only when a hardware AVC decoder and a hardware AVC encoder
     * are both present; the && skips the encoder scan when no decoder qualifies.
     */
    public static boolean isMediaCodecEnable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        return  isDecoderEnable(MediaFormat.MIMETYPE_VIDEO_AVC)
                && isEncoderEnable(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Scans every codec in list order and returns true at the first non-encoder that lists
     * mimeType (case-insensitively) and passes isSoft; an empty or null mimeType yields false
     * without touching the list.
     */
    private static boolean isDecoderEnable(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return false;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo encoderInfo = MediaCodecList.getCodecInfoAt(i);
            if (encoderInfo.isEncoder()) {
                continue;
            }

            String types[] = encoderInfo.getSupportedTypes();
            if (types == null) {
                continue;
            }

            for (String type : types) {
                if (TextUtils.isEmpty(type))
                    continue;
                if (type.equalsIgnoreCase(mimeType)) {
                    // A software match does not end the search; the loop moves on in case a later
                    // codec is a hardware one for the same type.
                    if (isSoft(mimeType, encoderInfo))
                        continue;

                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Same scan as isDecoderEnable with the direction reversed: only codecs reporting isEncoder()
     * are considered.
     */
    private static boolean isEncoderEnable(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return false;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo encoderInfo = MediaCodecList.getCodecInfoAt(i);
            if (!encoderInfo.isEncoder()) {
                continue;
            }
            String[] supportedTypes = encoderInfo.getSupportedTypes();
            if (supportedTypes == null) {
                continue;
            }
            for(String type : supportedTypes){
                if (TextUtils.isEmpty(type))
                    continue;

                if (type.equalsIgnoreCase(mimeType)) {
                    if (isSoft(mimeType, encoderInfo))
                        continue;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Treats a codec as hardware only if its lowercased name starts with "omx.", avoids every
     * listed software prefix, and returns non-null capabilities for the type. For example
     * "OMX.google.h264.decoder" becomes "omx.google." and is soft, and a name like
     * "c2.android.avc.encoder" is soft because it lacks the "omx." prefix.
     */
    private static boolean isSoft(String mime, MediaCodecInfo codecInfo) {
        // Locale.US keeps the lowercase conversion independent of the device locale, so the prefix
        // checks behave the same everywhere.
        String name = codecInfo.getName().toLowerCase(Locale.US);
        boolean soft = true;
        if (name.startsWith("omx.") && !name.startsWith("omx.pv") && !name.startsWith("omx.google.")
                && !name.startsWith("omx.ffmpeg.") && !name.startsWith("omx.k3.ffmpeg.")
                && !name.startsWith("omx.avcodec.") && !name.startsWith("omx.ittiam.")) {
            // Any failure while querying capabilities, including unchecked errors, falls back to
            // classifying the codec as software.
            try {
                soft = codecInfo.getCapabilitiesForType(mime) == null;
            } catch (Throwable e) {
                soft = true;
            }
        }
        return soft;
    }

    public static int[] modifyWidthAndHeight(int videoWidth,int videoHeight) {
        int[] modifyWH = new int[2];

        return modifyWH;
    }

}
