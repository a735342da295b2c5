/*
 * Helpers for an audio/video transcode step. They resolve per-input temp file paths under the
 * video directory, find tracks by MIME prefix in a MediaExtractor, build an AAC codec, and copy or
 * zero-fill files through RandomAccessFile. Every method is static and no state is shared between
 * calls.
 */
package com.netease.glfacedetect.video.trancode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;

import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TranscodeUtils {
    public static final long audioBytesPerSample = 88200;

    /**
     * Returns true when external storage is mounted, or when it is built-in (not removable) even
     * if not mounted.
     */
    private static boolean ensure(){
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()){
            return true;
        }
        return false;
    }
    /**
     * Creates the directory if it is missing; the result always ends with '/' so callers can
     * append a file name directly.
     */
    public static String getTempPath(){
        String temp =  FileUtil.getVideoDir();
        File file = new File(temp);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath() + '/';
    }

    /**
     * Returns the index of the first track whose MIME starts with the prefix (for example
     * "audio/"), or -1 when none matches.
     */
    public static int selectTrack(MediaExtractor extractor, String mimePrefix) {

        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }


    private static final String AUDIO_MIME = "audio/mp4a-latm";

    /**
     * Despite the name, this creates and configures an AAC-LC encoder: 44100 Hz, 2 channels,
     * 128000 bit/s. The caller must still start and release it.
     */
    public static MediaCodec createACCAudioDecoder() throws IOException {
        MediaCodec decoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        decoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return decoder;
    }

    /**
     * Copies about remain bytes from the current position of inFS to ouFs; neither file is closed
     * here. Failures are printed, not thrown.
     */
    public static void copyData(RandomAccessFile inFS, RandomAccessFile ouFs, int remain){
        byte temp[] = new byte[2048];
        int allCount = remain;
        try {
            while (true) {
                int count = inFS.read(temp);
                if (count == -1) {  // eof
                    break;
                }
                ouFs.write(temp, 0, count);
                allCount = allCount - count;
                if (allCount <= 0) {
                    break;
                }
                // Shrinking the buffer keeps the last read from overshooting: remain 5000 reads
                // 2048, 2048, then 904.
                if (allCount < temp.length) {
                    temp = new byte[allCount];
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 生成空数据数据文件
     */
    public static boolean generateZeroData(String outputFileName , long allsize) {
        // A new Java byte array is all zeros, so each write emits zero bytes.
        int bufferlength = 1024;
        byte[] bufOutputStream = new byte[bufferlength];
        int buflen = 0;
        RandomAccessFile raf = null;
        try {
            // Mode "rw" does not truncate, so an existing longer file keeps its bytes past
            // allsize.
            raf = new RandomAccessFile(outputFileName, "rw");
            long totallen = 0;
            while (totallen < allsize){
                // The last chunk is cut to what is left: allsize 2500 writes 1024, 1024, then 452.
                buflen = (int) Math.min(bufOutputStream.length,allsize - totallen);
                raf.write(bufOutputStream, 0, buflen);
                totallen = totallen + buflen;
            }
            raf.close();

        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * Hashing the input path gives a fixed temp name per source, so calls with the same path share
     * one file.
     */
    public static String getAudioPath(String path){
        return getTempPath() + MD5Util.getMD5Str(path) + "record.aac";
    }

    public static String getTemPath(String path){
        return getTempPath() + MD5Util.getMD5Str(path) + "temp.mp4";
    }

    /**
     * Sets the data source on the given extractor as a side effect. It returns the first track
     * format whose MIME starts with mimeType, or null when nothing matches or any exception
     * occurs.
     */
    public static MediaFormat getMediaFormat(MediaExtractor mediaExtractor, String mimeType, String videoPath){
        MediaFormat mediaFormat = null;
        try {
            mediaExtractor.setDataSource(videoPath);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat currentFormat = mediaExtractor.getTrackFormat(i);
                String mine = currentFormat.getString(MediaFormat.KEY_MIME);
                if(mine.startsWith(mimeType)){
                    mediaFormat =   currentFormat;
                    break;
                }
            }
        } catch (Exception e){
        }
        return mediaFormat;
    }

}
