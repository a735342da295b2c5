/*
 * Loads images from a file or byte array at a reduced size, turns photos upright from their EXIF
 * orientation tag, recompresses bitmaps as JPEG under a kilobyte budget, encodes them as Base64
 * PNG and writes them back to disk. processPhoto chains the steps: getExifRotation, then
 * decodeScreenScaled (screen width by twice that height, passed to decodeFileScaled), then
 * rotateBitmap, then saveBitmap. compressToSize and saveBitmap recycle the bitmap they are given.
 * rotateBitmap recycles its input whenever it returns a different bitmap, so callers should keep
 * only the returned bitmap.
 */
package app.diagnostics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.UiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * 按比例缩放图片
     *
     * @return 新的bitmap
     */
    public static Bitmap decodeFileScaled(String srcPath, float maxWidth, float maxHeight) {
        // Two passes over the same options: the first reads only the image size, and the second
        // decodes pixels with an integer sample size taken from the longer side against its bound.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比，由于是固定比例缩放，只用高或者宽其中的一个数据进行计算即可
        // 采用宽缩放
        // 采用高缩放
        // 宽或高确定一个方向后，按比例缩小
        int sampleSize;
        // Example: a 4000x3000 file with maxWidth 1080 gives (int) 3.7 = 3, so roughly every
        // third pixel is kept in each direction.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            // Portrait example: 3000x4000 with maxHeight 2160 gives (int) 1.85 = 1, so it decodes
            // at full size.
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        } else {
            // Square images, and images already inside their bound, land here: the height is
            // divided by the smaller bound. For example, 1500x1500 with bounds 1080 and 2160 gives
            // (int) 1.39 = 1.
            sampleSize = (int) (newOpts.outHeight / (maxWidth > maxHeight ? maxHeight : maxWidth));
        }
        // The sample size must be at least 1, and it is 0 whenever the image is smaller than the
        // bound.
        newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        // The ratio is truncated, so the decoded bitmap can still be larger than maxWidth or
        // maxHeight.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * 根据内存限制，按相应质量压缩到指定的值
     *
     * @param srcBitmap        原始Bitmap
     * @param maxAllowedSizeKB 文件大小限制
     * @return 返回压缩后的bitmap
     */
    public static Bitmap compressToSize(Bitmap srcBitmap, int maxAllowedSizeKB) {
        // For a null bitmap this returns null. Otherwise the source is recycled before returning,
        // so only the returned bitmap stays usable.
        if (srcBitmap == null) {
            return null;
        }

        // Trial encodings go here only so that size() can measure them, and reset() keeps each
        // measurement to one encoding. Example with a 100 KB limit: if quality 100 gives 350 KB,
        // 90 gives 180 KB and 80 gives 95 KB, the loop stops at 80.
        ByteArrayOutputStream outStream = new CountingOutputStream();
        int quality = 100;
        //压缩到内存流
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);

        // Size is compared in whole KB, so up to 1023 extra bytes pass. Each pass lowers quality
        // by 10, starting from 100, down to 10 at the lowest.
        while (outStream.size() / 1024 > maxAllowedSizeKB && quality > 10) {
            outStream.reset();
            quality -= 10;
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
        }
        // With the quality settled, the bitmap is encoded once more and decoded back, so the
        // result is a new bitmap carrying that quality's JPEG artifacts.
        ExposedByteStream exposedByteStream = new ExposedByteStream();
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, exposedByteStream);
        Bitmap resultBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(exposedByteStream.getBytes(), 0, exposedByteStream.size()), null, null);
        if (!srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        return resultBitmap;
    }

    /**
     * PNG is lossless and ignores the quality argument. Passing size() limits the Base64 text to
     * the bytes actually written.
     */
    public static String toBase64(Bitmap bitmap) {
        ExposedByteStream byteArrayOutputStream = new ExposedByteStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return SdkBase64.encode(byteArrayOutputStream.getBytes(), byteArrayOutputStream.size());
    }

    /**
     * The key is the id's hash code, then "size:" and the dimensions. For example, a hash code of
     * 42 with 1080 by 2340 gives "42size:1080*2340". The id must be non-null.
     */
    public static String sizeKey(String bizOid, int deviceWidth, int deviceHeight) {
        StringBuffer sb = new StringBuffer();
        sb.append(bizOid.hashCode()).append("size:")
                .append(deviceWidth).append("*")
                .append(deviceHeight);
        return sb.toString();
    }

    /**
     * Uses the same bound check and sample-size rule as decodeFileScaled, applied to encoded bytes
     * in memory. data must be non-null because its length is read.
     */
    public static Bitmap decodeByteArrayScaled(byte[] data, float maxWidth, float maxHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // This decode only fills outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比，由于是固定比例缩放，只用高或者宽其中的一个数据进行计算即可
        // 采用宽缩放
        // 采用高缩放
        // 宽或高确定一个方向后，按比例缩小
        int sampleSize;
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        } else {
            sampleSize = (int) (newOpts.outHeight / (maxWidth > maxHeight ? maxHeight : maxWidth));
        }

        newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        newOpts.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
    }

    /**
     * 只负责旋转照片，如果需要，则保存新照片
     *
     * @param filePath     图片文件路径
     * @param context      上下文
     * @param newImagePath 保存图片文件路径
     * @return 返回新照片文件路径
     */
    public static String processPhoto(String filePath, Context context, String newImagePath) {

        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        // A result of 0 covers both a normal orientation and a failure to read the tag, and in
        // both cases the path comes back unchanged.
        int degree = getExifRotation(filePath);
        if (degree == 0)//不需要旋转的情况，不需要压缩
        {
            return filePath;
        }

        // Decoding is bounded by the screen, so the rewritten photo can have fewer pixels than the
        // source.
        Bitmap bitmap = decodeScreenScaled(context, filePath);
        if (bitmap == null) {
            return filePath;
        }
        bitmap = rotateBitmap(degree, bitmap);

        // With an empty newImagePath, saveBitmap deletes the source and writes the rotated image
        // to the same path. It returns null if the write fails.
        return saveBitmap(bitmap, filePath, newImagePath);

    }

    /**
     * 按照屏幕的分辨率进行缩放
     */
    public static Bitmap decodeScreenScaled(Context context, String filePath) {
        int maxWidth = UiUtil.getScreenWidthInPixels(context);

        // If the screen width reads as 0, 1080 is used instead. The height bound is twice the
        // width, e.g. 1080 gives 2160.
        if (maxWidth == 0) maxWidth = 1080;
        int maxHeight = maxWidth << 1;

        return decodeFileScaled(filePath, maxWidth, maxHeight);
    }

    public static int getExifRotation(String filePath) {
        int rotate = 0;
        try {
            ExifInterface exif;

            exif = new ExifInterface(filePath);
            int orientation = exif
                    .getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees. Flipped or transposed orientations,
            // and any other value, leave 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (Exception e) {
            // Any failure to open or parse, such as a missing file, is reported, and 0 is returned
            // as if no rotation were needed.
            ExceptionUtil.handleException(e, "EP0128");
        }
        return rotate;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bitmapNew = null;

        try {
            // With filtering on, a 90 or 270 degree turn swaps width and height in the new bitmap.
            bitmapNew = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            ExceptionUtil.printException(e, null);
        }
        // When memory runs out, the unrotated input is returned, and the identity check below
        // keeps it from being recycled.
        if (bitmapNew == null) bitmapNew = bitmap;

        if (bitmap != bitmapNew && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmapNew;
    }

    /**
     * @param srcFile   原始照片文件
     * @param destFile  新文件地址，如果为空，则不新建文件
     * @return 返回的文件地址
     */
    public static String saveBitmap(Bitmap bitmap, String srcFile, String destFile) {
        if (bitmap == null) {
            return srcFile;
        }

        String newFile = srcFile;
        // With no destination, the file is overwritten: the source is deleted first and the JPEG
        // is written to the same path. If the source path is also empty, there is nowhere to
        // write.
        if (TextUtils.isEmpty(destFile)) {
            if (TextUtils.isEmpty(srcFile))
                return srcFile;
            try {
                new File(srcFile).delete();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0129");
            }
        } else {
            newFile = destFile;
        }

        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            // The bitmap is recycled in finally whether or not the write succeeded, so it cannot
            // be used after this call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            success = true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0130");
        } finally {
            FileUtil.closeStream(fos);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        // Returns the written path on success and null on failure, and processPhoto passes either
        // one straight back.
        if (success) {
            return newFile;
        }
        return null;
    }
}
