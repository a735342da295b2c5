/*
 * An AsyncTask that turns one captured bitmap into a JPEG file. On the worker thread it rotates,
 * scales and optionally crops to a target aspect, then optionally puts a second picture next to
 * it, and writes the result to the file. On the main thread it passes the saved path, or null on
 * any failure, to the listener. The setters are read in doInBackground, so call them before
 * execute. Every bitmap involved, the merge picture included, is recycled after the save.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.cc.newlive.utils.MelteFenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存快照
 */

public class SavePictureTask extends AsyncTask<Bitmap, Void, String> {

    private final String logTag = "SavePictureTask";
    private File file;
    private int rotate;
    private Bitmap mergePicture = null;
    /**
     * Mode 1 passes the snapshot first to the merge call; any other value passes the merge picture
     * first.
     */
    private short mergeMode = 1;
    /**
     * Applied after the rotation; a negative value mirrors along that axis.
     */
    private float vScale = 1;
    private float hScale = 1;

    /**
     * Cropping to this aspect happens only when both values are positive.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    private OnPictureSaveListener listener;

    /**
     * 在快照生成后返回文件路径
     *
     * @param filePath 文件路径
     */
    protected void notifySaved(String filePath) {
        if (null != listener) {
            listener.onSaved(filePath);
        }
    }

    /**
     * 保存快照监听接口
     */
    public interface OnPictureSaveListener {
        void onSaved(String fileName);
    }

    /**
     * 创建保存快照任务
     *
     * @param target   文件
     * @param rotate   画面旋转角度
     * @param listener 完成后的回调监听
     */
    public SavePictureTask(File target,
                           int rotate, OnPictureSaveListener listener) {
        file = target;
        this.rotate = rotate;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public float getvScale() {
        return vScale;
    }

    public void setvScale(float vScale) {
        this.vScale = vScale;
    }

    public float gethScale() {
        return hScale;
    }

    public void sethScale(float hScale) {
        this.hScale = hScale;
    }

    /**
     * 设置合成的图片
     *
     * @param bitmap 需要合成的图片
     * @param mode   合成模式
     */
    public void setMergePic(Bitmap bitmap, short mode) {
        mergePicture = bitmap;
        mergeMode = mode;
    }

    /**
     * 设置目标裁剪尺寸
     *
     * @param width  目标宽度
     * @param height 目标高度
     */
    public void setTargetImageSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // Runs on the AsyncTask worker thread; only the first bitmap passed in is used.
        return processAndSave(params);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the listener may touch the UI. A null result means nothing
        // was saved.
        notifySaved(result);
    }

    /**
     * 调整图片旋转，并保存,此函数不应被主线程调用
     *
     * @return 保存的图片地址
     */
    protected String processAndSave(Bitmap... params) {
        // With no target file nothing is processed and the input bitmap is not recycled.
        if (file == null) {
            return null;
        }
        // The input bitmap is recycled after rotation unless it is returned as the result, so
        // callers must not reuse it.
        Bitmap bitmap = params[0];
        Bitmap rotateBitmap = rotateAndCrop(bitmap);

        // The input is kept only when createBitmap handed back the same object.
        if (bitmap != null && bitmap != rotateBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        String fileName = saveBitmap(rotateBitmap);
        return fileName;
    }

    /**
     * 保存图片中
     *
     * @param target 图片
     * @return 保存出错返回null，保存成功返回存储路径
     */
    private String saveBitmap(Bitmap target) {
        if (null == target) {
            return null;
        }
        String fileName = null;
        try {
            // Removes any earlier file first, so a failed write does not leave a stale file
            // behind.
            if (file.exists()) {
                file.delete();
            }

            Bitmap mergeBitmap = mergeWithPicture(target);

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // JPEG at maximum quality; JPEG drops alpha. The stream is closed even if compress or
            // flush throws.
            try {
                mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            // Recycled only after a successful write. The isRecycled checks stop a second recycle
            // when mergeBitmap is the same object as target.
            if (target != null && !target.isRecycled()) {
                target.recycle();
            }

            if (mergePicture != null && !mergePicture.isRecycled()) {
                mergePicture.recycle();
            }

            if (mergeBitmap != null && !mergeBitmap.isRecycled()) {
                mergeBitmap.recycle();
            }

            // Set only after every step above succeeds; any IOException leaves it null.
            fileName = file.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 根据目标旋转角度，对图片进行旋转裁剪, 此函数不应被主线程执行
     *
     * @param source 源图片
     * @return 旋转裁剪后的图片
     */
    private Bitmap rotateAndCrop(Bitmap source) {

        Bitmap rotation = null;
        try {
            // Rotation comes first, then the h/v scale, then the target scale. The crop rectangle
            // is measured on the unrotated source.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            matrix.postScale(hScale, vScale);

            int bitmapWidth = source.getWidth();
            int bitmapHeight = source.getHeight();
            // For example, a 1920x1080 source with a 720x1280 target (0.5625) is wider, so it
            // keeps 1080 * 0.5625 = 607 columns starting at dx = 1920 - 607 = 1313, and scales by
            // 1280 / 1080.
            if (targetWidth > 0 && targetHeight > 0) {
                float wh = bitmapWidth / (float) bitmapHeight;
                float targetWH = targetWidth / (float) targetHeight;
                if (wh > targetWH) {
                    float sc = targetHeight / (float) bitmapHeight;
                    matrix.postScale(sc, sc);
                    int dx = (int) (bitmapWidth - bitmapHeight * targetWH);
                    rotation = Bitmap.createBitmap(source, dx, 0, (int) (bitmapHeight * targetWH), bitmapHeight, matrix, false);
                } else {
                    float sc = targetWidth / (float) bitmapWidth;
                    matrix.postScale(sc, sc);
                    int dy = (int) (bitmapHeight - bitmapWidth / targetWH);
                    rotation = Bitmap.createBitmap(source, 0, dy, bitmapWidth, (int) (bitmapWidth / targetWH), matrix, false);
                }
            } else {
                // With no target size the whole source goes through the matrix.
                rotation = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            }
        } catch (Exception ex) {
            // Any failure, including a null source, yields null, and saveBitmap then returns null.
            ex.printStackTrace();
        }

        return rotation;
    }

    /**
     * 将目标与合成图片合并
     *
     * @param src 源图片
     * @return 融合后的图片
     */
    private Bitmap mergeWithPicture(Bitmap src) {
        Bitmap merged = null;
        if (null != mergePicture) {
            int width = mergePicture.getWidth();
            int height = mergePicture.getHeight();

            int w = src.getWidth();
            int h = src.getHeight();
            // Canvas size: a portrait snapshot doubles its width, for example 720x1280 becomes
            // 1440x1280. Otherwise a portrait merge picture gives twice its width by its height.
            // Otherwise the snapshot size is used.
            if (h > w) {
                w *= 2;
            } else if (height > width) {
                w = width * 2;
                h = height;
            }

            merged = MelteFenUtils.mergeBitmap(
                    mergeMode == 1 ? src : mergePicture,
                    mergeMode == 1 ? mergePicture : src,
                    w,
                    h);
            // On failure the plain snapshot is saved, so a merge error still produces a file.
            if (null == merged) {
                Log.e(logTag, "merge bmp fail");
                merged = src;
            }
        } else {
            merged = src;
        }
        return merged;
    }
}
