/*
 * Keeps the geometry for one rectangle drawn by a GL renderer: where it sits in normalized device
 * coordinates, its input and output pixel sizes, and the vertex and texture coordinates that fit
 * the input into that area. Setters recompute the coordinates through updateRenderRect into the
 * pending arrays vertexArr and textureArr. updateFB later copies them into direct FloatBuffers,
 * uploads any pending bitmap as a texture, and then clears the pending arrays. Call updateFB where
 * GL calls are allowed, because it creates and deletes textures. The vertex and texture buffers
 * are what a draw call reads.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.netease.cc.newlive.gl.GlHelper;
import com.netease.cc.newlive.gl.RenderGeometry;
import com.netease.cc.newlive.gl.TexCoordMode;
import com.netease.cc.newlive.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * 这个类定义渲染视图信息,包含顶点坐标，纹理坐标，视图ID，视图宽度，高度等信息
 */

public class RenderRect {
    /**
     * FILL keeps the full output area and crops the texture coordinates. FIT keeps the whole
     * texture and shrinks the vertices along one axis.
     */
    public static final int ASPECT_TO_FILL = 1;//按长宽比填充
    public static final int ASPECT_TO_FIT = 2;//按长宽比适应
    public static final int RECT_TYPE_MAIN = 1;
    public static final int RECT_TYPE_RTMP_BRIDGE = 2; //镜头-rtmp桥
    public static final int RECT_TYPE_BITMAP = 3; //镜头-bitmap
    public static final int RENDER_TYPE_PREVIEW = 1;
    public static final int RENDER_TYPE_STREAM = 2;
    public static final int RENDER_TYPE_ALL = 3;
    public static final int WEIGHT_MAX = 1000;

    /**
     * Shared by all instances. Each constructor call takes the next value, starting at 1.
     */
    private static int idCounter = 1;

    private int id = 0;
    private int type = 0;
    private int weight = 0;

    private int renderType = RENDER_TYPE_PREVIEW;
    private boolean enable = true; //是否显示

    private int inputWidth = 0;
    private int inputHeight = 0;
    private int outputWidth = 0;
    private int outputHeight = 0;

    //x方向输出位置(>=-1 且 <= 1), left < right
    private float foutLeft = -1f;
    private float foutRight = 1f;
    //y方向输出位置(>=-1 且 <= 1), top > bottom
    private float foutTop = 1f;
    private float fOutBottom = -1f;

    private int videoWidth = 0;//显示区域宽度
    private int videoHeight = 0;//显示区域高度

    private int textureId = -1;
    private FloatBuffer fbVertex = null; //顶点缓存
    private FloatBuffer fbTexture = null; //纹理缓存

    /**
     * Templates in the unit range. Each update maps them into the output rectangle; they are never
     * edited in place.
     */
    private float[] baseVertexArr = RenderGeometry.RECT_VERTICES; //顶点坐标
    private float[] baseTextureArr = RenderGeometry.RECT_TEXTURE_COORDS; //纹理坐标
    /**
     * Pending results. updateFB copies them into the FloatBuffers once and then sets them back to
     * null.
     */
    private float[] vertexArr = null;
    private float[] textureArr = null;

    private int scaleMode = ASPECT_TO_FILL;
    /**
     * Zero or below means no zoom; see applyZoomScale.
     */
    private float zoomScale = 0f;

    private Bitmap bitmap = null;

    /**
     * Collects the initial settings. No method sets the output or video size here, so a new rect
     * has a zero video size until setVideoSize, and updateOutputSize does nothing before that.
     */
    public static final class Builder {
        private int type = 0;
        private int weight = 0;

        private int inputWidth = 0;
        private int inputHeight = 0;
        private int outputWidth = 0;
        private int outputHeight = 0;

        private float foutLeft = -1f;
        private float foutRight = 1f;
        private float foutTop = 1f;
        private float fOutBottom = -1f;

        private int videoWidth = 0;
        private int videoHeight = 0;

        private int scaleMode = ASPECT_TO_FILL;
        private Bitmap bitmap = null;

        public Builder() {

        }

        public Builder withInputSize(int nWidth, int nHeight) {
            inputWidth = nWidth;
            inputHeight = nHeight;
            return this;
        }


        public Builder withType(int nType) {
            type = nType;
            return this;
        }

        public Builder withWeight(int nWeight) {
            weight = nWeight;
            return this;
        }

        /**
         * Clamps each edge to [-1, 1] separately. It does not check that left < right or top >
         * bottom.
         */
        public Builder withOutputRatio(float left, float right, float top, float bottom) {
            if (left < -1f) {
                left = -1f;
            } else if (left > 1f) {
                left = 1f;
            }
            foutLeft = left;
            if (right < -1f) {
                right = -1f;
            } else if (right > 1f) {
                right = 1f;
            }
            foutRight = right;
            if (top < -1f) {
                top = -1f;
            } else if (top > 1f) {
                top = 1f;
            }
            foutTop = top;
            if (bottom < -1f) {
                bottom = -1f;
            } else if (bottom > 1f) {
                bottom = 1f;
            }
            fOutBottom = bottom;
            return this;
        }


        public Builder withScaleMode(int mode) {
            scaleMode = mode;
            return this;
        }

        /**
         * A non-null bitmap overrides any earlier withInputSize with the bitmap's pixel size. A
         * null bitmap leaves the input size as it was.
         */
        public Builder withBitmap(Bitmap bmp) {
            bitmap = bmp;
            if (null != bitmap) {
                inputWidth = bitmap.getWidth();
                inputHeight = bitmap.getHeight();
            }
            return this;
        }

        public RenderRect build() {
            return new RenderRect(this);
        }
    }

    /**
     * setScaleMode runs updateRenderRect here. With a zero video size only the logging happens, so
     * the arrays stay null.
     */
    private RenderRect(final Builder builder) {
        id = idCounter++; //id计数，相当于序列号
        type = builder.type;
        weight = builder.weight;

        inputWidth = builder.inputWidth;
        inputHeight = builder.inputHeight;
        outputWidth = builder.outputWidth;
        outputHeight = builder.outputHeight;

        foutLeft = builder.foutLeft;
        foutRight = builder.foutRight;
        foutTop = builder.foutTop;
        fOutBottom = builder.fOutBottom;

        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        bitmap = builder.bitmap;

        setScaleMode(builder.scaleMode);

        mBmpInfo = new BmpInfo();
    }

    /**
     * Takes layout from a rect of the same type; a rect of another type is ignored entirely. The
     * flip depends on this rect's renderType, so setRenderType must be called before copy.
     */
    public void copy(final RenderRect rect) {
        if (rect == null)
            return;

        if (type != rect.type)
            return;

        weight = rect.weight;

        // Main and RTMP-bridge rects keep their own input size and id. The other types take both
        // from the source.
        if (type != RenderRect.RECT_TYPE_RTMP_BRIDGE && type != RenderRect.RECT_TYPE_MAIN) {
            inputWidth = rect.inputWidth;
            inputHeight = rect.inputHeight;
            id = rect.id;
        }
        enable = rect.enable;

        foutLeft = rect.foutLeft;
        foutRight = rect.foutRight;

        // A stream target mirrors the vertical band around zero. For example, source top 1 and
        // bottom 0 become top 0 and bottom -1.
        boolean flip = (renderType == RENDER_TYPE_STREAM); // 推流时, 需要进行颠倒
        foutTop = flip ? -1 * rect.fOutBottom : rect.foutTop;
        fOutBottom = flip ? -1 * rect.foutTop : rect.fOutBottom;

        if (rect.bitmap != null) {
            // A mutable deep copy, so the later upload and release of this rect's bitmap in
            // updateFB does not touch the source's bitmap.
            bitmap = rect.bitmap.copy(rect.bitmap.getConfig(), true);
        }
        setScaleMode(rect.scaleMode);

        updateRenderRect();
    }


    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public float getFoutLeft() {
        return foutLeft;
    }

    public float getFoutRight() {
        return foutRight;
    }

    public float getFoutTop() {
        return foutTop;
    }

    public float getfOutBottom() {
        return fOutBottom;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        updateRenderRect();
    }

    /**
     * Recomputes only when the size actually changes.
     */
    public void setInputSize(int inputWidth, int inputHeight) {
        if (this.inputWidth != inputWidth || this.inputHeight != inputHeight) {
            this.inputWidth = inputWidth;
            this.inputHeight = inputHeight;
            updateRenderRect();
        }
    }

    /**
     * Unlike the Builder, it does not clamp and does not recompute. Call updateRenderRect or a
     * setter that does before the next updateFB.
     */
    public void setOutputRatio(float left, float right, float top, float bottom) {
        foutLeft = left;
        foutRight = right;
        foutTop = top;
        fOutBottom = bottom;
    }

    public void setTextureId(int nTextureId) {
        this.textureId = nTextureId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * 获取视图类型
     *
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取视图ID
     *
     * @return 视图ID
     */
    public int getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public FloatBuffer getFBVertex() {
        return fbVertex;
    }

    public FloatBuffer getFBTexture() {
        return fbTexture;
    }

    public void setEnable(boolean nEnable) {
        enable = nEnable;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * 设置输出视频宽度和高度，也就是视图显示位置大小
     *
     * @param videoW 视频宽度
     * @param videoH 视频高度
     */
    public void setVideoSize(int videoW, int videoH) {
        // Logs the previous video size, because the assignment comes after it.
        LogUtil.LOGI("type=" + type + " id=" + id + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
        videoWidth = videoW;
        videoHeight = videoH;

        updateRenderRect();
    }

    public void updateRenderRect() {
        updateOutputSize();
        updateVertexArr();
        updateTextureArr();
    }

    /**
     * 此函数功能是计算输出视频宽度和高度
     */
    public void updateOutputSize() {
        // Output pixels are the video size times half the NDC span. For example, width 1280 with
        // left -1 and right 0 gives 1280 * 1 * 0.5 = 640.
        if (videoWidth > 0 && videoHeight > 0) {
            int nWidth = (int) ((videoWidth * (foutRight - foutLeft)) * 0.5f);
            int nHeight = (int) ((videoHeight * (foutTop - fOutBottom)) * 0.5f);
            outputWidth = nWidth;
            outputHeight = nHeight;
            Log.i("updateOutputSize", "type=" + type + " id=" + id + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight + " outputWidth" + outputWidth + " outputHeight=" + outputHeight);
        }
    }

    public void setBaseVertexArr(float[] arr) {
        if (arr != null) {
            baseVertexArr = arr;
            updateRenderRect();
        }
    }

    public void setBaseTextureArr(float[] arr) {
        if (arr != null) {
            baseTextureArr = arr;
            updateRenderRect();
        }
    }

    /**
     * A pending overlay bitmap with a pixel offset and an alignment code. update marks that
     * updateFB still has to upload it.
     */
    public class BmpInfo {
        public boolean update = false;
        public Bitmap bmp;
        public int x;
        public int y;
        public int align;

        public BmpInfo() {
        }

        public BmpInfo(final Bitmap b, int x, int y, int align) {
            updateBmp(b, x, y, align);
        }

        public void updateBmp(final Bitmap b, int x, int y, int align) {
            bmp = b;
            this.x = x;
            this.y = y;
            this.align = align;
            update = true;
        }

        /**
         * Recycles the bitmap, so a caller must not keep using a bitmap it passed in.
         */
        public void release() {
            update = false;
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            bmp = null;
        }
    }

    public BmpInfo mBmpInfo = null;

    /**
     * Only stores the overlay; the upload happens in the next updateFB. The texture coordinates
     * are reset to the full-texture template so the overlay is not cropped.
     */
    public void setBitmap(final Bitmap bitmap, int x, int y, int align) {
        LogUtil.LOGF("[renderrect]", "set rect bmp " + getId());
        baseTextureArr = RenderGeometry.RECT_TEXTURE_COORDS;
        textureArr = RenderGeometry.RECT_TEXTURE_COORDS;
        if (null == mBmpInfo) {
            mBmpInfo = new BmpInfo();
        }
        mBmpInfo.updateBmp(bitmap, x, y, align);
    }

    /**
     * Replaces this rect's texture with the overlay and places it by pixel offsets. A zero video
     * size returns early and leaves the overlay pending, so it is retried after setVideoSize.
     */
    private void updateBmpTexture() {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // A textureId of 0 or -1 is treated as "no texture", so nothing is deleted.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        // A null overlay bitmap just clears the old texture.
        if (null == mBmpInfo.bmp) {
            mBmpInfo.update = false;
            return;
        }

        textureId = GlHelper.loadTexture(mBmpInfo.bmp, -1);

        float bmpWidth = mBmpInfo.bmp.getWidth();
        float bmpHeight = mBmpInfo.bmp.getHeight();

        // 每像素对应的坐标比例，较短边以 360 为基准
        float scaleX = 1.0f / 360.f;
        // The video's shorter side spans 360 offset pixels across the full 2.0 NDC range. For
        // portrait 720x1280, scaleX = 1/360 and scaleY = 1/360 * 720/1280 = 1/640, so a
        // 72-pixel-wide bitmap is 0.2 wide.
        float scaleY = scaleX * videoWidth / videoHeight;

        // In landscape the roles swap: for 1280x720, scaleX = 1/640 and scaleY = 1/360.
        if (videoHeight < videoWidth) {
            scaleX = scaleX * videoHeight / videoWidth;
            scaleY = 1.0f / 360.f;
        }


        float w = bmpWidth * scaleX;
        float h = bmpHeight * scaleY;

        // 按对齐方式计算图片左下角的坐标
        float left;
        float top;
        // Align codes: 1 measures from the left and bottom edges, 2 from the right and bottom, 3
        // from the right and top, and any other value from the left and top. In every case "top"
        // holds the lower y of the image.
        switch (mBmpInfo.align) {
            case 1:
                left = mBmpInfo.x * scaleX + -1.0f;
                top = mBmpInfo.y * scaleY + -1.0f;
                break;
            case 2:
                left = 1.0f - mBmpInfo.x * scaleX - w;
                top = mBmpInfo.y * scaleY + -1.0f;
                break;
            case 3:
                left = 1.0f - mBmpInfo.x * scaleX - w;
                top = 1.0f - mBmpInfo.y * scaleY - h;
                break;
            default:
                left = mBmpInfo.x * scaleX + -1.0f;
                top = 1.0f - mBmpInfo.y * scaleY - h;
                break;
        }
        // The corners go in the order bottom-left, bottom-right, top-left, top-right. This
        // replaces the layout computed by updateVertexArr.
        vertexArr = new float[8];
        vertexArr[0] = left;
        vertexArr[1] = top;
        vertexArr[2] = left + w;
        vertexArr[3] = top;
        vertexArr[4] = left;
        vertexArr[5] = top + h;
        vertexArr[6] = left + w;
        vertexArr[7] = top + h;

        // The bitmap is recycled once it has been uploaded, and mBmpInfo becomes null until a later
        // setBitmap call on this rect creates a new one.
        if (null != mBmpInfo) {
            mBmpInfo.release();
            mBmpInfo = null;
        }
    }

    public void setRenderType(int type) {
        renderType = type;
    }

    /**
     * Maps baseVertexArr into the output rectangle using its center and half extents. In FIT mode
     * one axis is shrunk so the input aspect is kept.
     */
    private void updateVertexArr() {
        Log.i("Rect-updateVertexArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth +
                " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);

        // A zero size on either side skips the update and keeps the old pending array. This also
        // avoids dividing by zero in the aspect ratios.
        if (inputWidth == 0 || inputHeight == 0 || outputWidth == 0 || outputHeight == 0) {
            return;
        }

        float fInputAspect = (float) inputWidth / (float) inputHeight;
        float fOutputAspect = (float) outputWidth / (float) outputHeight;

        float foutWidth = foutRight - foutLeft;
        float fWidthHalf = foutWidth / 2.0f;
        float fHeightHalf = (foutTop - fOutBottom) / 2.0f;
        float fCenterX = (foutRight + foutLeft) / 2.0f;
        float fCenterY = (foutTop + fOutBottom) / 2.0f;

        LogUtil.LOGI("Rect-updateVertexArr", "foutRight:" + foutRight + " foutLeft:" + foutLeft + " foutTop:" + foutTop + " fOutBottom:" + fOutBottom +
                "\n" + "fWidthHalf:" + fWidthHalf + " fHeightHalf:" + fHeightHalf + " fCenterX:" + fCenterX + " fCenterY:" + fCenterY);

        float[] outputVertexArr = new float[8];
        // For example, input 1280x720 (1.78) into output 640x720 (0.89): the input is wider, so y
        // is scaled by 0.89 / 1.78 = 0.5 and the picture fills half the rect's height, centered.
        if (scaleMode == ASPECT_TO_FIT) {
            if (fInputAspect > fOutputAspect) { // 输入输出比例 > 1 ,保证x方向长度不变 对y方向进行修改
                for (int i = 0; i < baseVertexArr.length; i++) {
                    if (i % 2 == 0) {//x
                        outputVertexArr[i] = fCenterX + baseVertexArr[i] * fWidthHalf;
                    } else {//y
                        outputVertexArr[i] = fCenterY + baseVertexArr[i] * (fOutputAspect / fInputAspect) * fHeightHalf;
                    }
                }
            } else { //保证y方向不变, 对x方向进行修改
                for (int i = 0; i < baseVertexArr.length; i++) {
                    if (i % 2 == 0) {//x
                        outputVertexArr[i] = fCenterX + baseVertexArr[i] * (fInputAspect / fOutputAspect) * fWidthHalf;
                    } else {//y
                        outputVertexArr[i] = fCenterY + baseVertexArr[i] * fHeightHalf;
                    }
                }
            }
        } else {
            // FILL and any other mode stretch the template over the whole rect; the cropping for
            // FILL happens in the texture coordinates.
            for (int i = 0; i < baseVertexArr.length; i++) {
                if (i % 2 == 0) {//x
                    outputVertexArr[i] = fCenterX + baseVertexArr[i] * fWidthHalf;
                } else {//y
                    outputVertexArr[i] = fCenterY + baseVertexArr[i] * fHeightHalf;
                }
            }
        }

        // The zoom is applied after fitting, so it also scales the rect's offset from the screen
        // center.
        applyZoomScale(outputVertexArr);

        String vToString = "vertex:\n";
        for (int i = 0; i < outputVertexArr.length; i += 2) {
            vToString += outputVertexArr[i] + " " + outputVertexArr[i + 1] + "\n";
        }
        vertexArr = outputVertexArr;
        LogUtil.LOGI("updateVertexArr", vToString);
    }

    /**
     * In FILL mode it crops the texture symmetrically so the input aspect matches the output.
     * Texture values of exactly 0 become s and every other value becomes 1 - s, which relies on
     * the template holding only 0 and 1.
     */
    private void updateTextureArr() {
        LogUtil.LOGI("Rect-updateTextureArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);

        if (inputWidth == 0 || inputHeight == 0 || outputWidth == 0 || outputHeight == 0) {
            return;
        }

        float fInputAspect = (float) inputWidth / (float) inputHeight;
        float fOutputAspect = (float) outputWidth / (float) outputHeight;

        float[] outputTextureArr = new float[8];
        // For example, input aspect 1.78 and output 0.89 give s = (1 - 0.5) / 2 = 0.25, so x
        // samples 0.25 to 0.75 and the middle half is shown.
        if (scaleMode == ASPECT_TO_FILL) {
            if (fInputAspect > fOutputAspect) { // 输入比输出宽，裁剪左右
                float s = (1.0f - fOutputAspect / fInputAspect) / 2.0f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 0) {//x
                        outputTextureArr[i] = (baseTextureArr[i] == 0.0f) ? s : (1.0f - s);
                    } else {//y
                        outputTextureArr[i] = baseTextureArr[i];
                    }
                }
            } else {
                // 裁剪上下
                float s = (1.0f - fInputAspect / fOutputAspect) / 2.0f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 1) {//y
                        outputTextureArr[i] = (baseTextureArr[i] == 0.0f) ? s : (1.0f - s);
                    } else {//x
                        outputTextureArr[i] = baseTextureArr[i];
                    }
                }
            }
        } else if (scaleMode == ASPECT_TO_FIT) {
            // FIT copies the template unchanged; the letterboxing is already in the vertices.
            for (int i = 0; i < baseTextureArr.length; i++) {
                switch (i) {
                    case 0:
                        outputTextureArr[i] = baseTextureArr[i];
                        break;
                    default:
                        outputTextureArr[i] = baseTextureArr[i];
                }
            }
        }

        String tToString = "texture:\n";
        for (int i = 0; i < outputTextureArr.length; i += 2) {
            tToString += outputTextureArr[i] + " " + outputTextureArr[i + 1] + "\n";
        }
        textureArr = outputTextureArr;

        LogUtil.LOGI("updateTextureArr", tToString);
    }

    /**
     * Multiplies every coordinate by 1 + 4 * zoomScale, scaling about the NDC origin. For example,
     * 0.1 gives a factor of 1.4, so x = 0.5 becomes 0.7.
     */
    private void applyZoomScale(float[] tmpVertexArr) {
        if (zoomScale > 0f) {
            for (int i = 0; i < tmpVertexArr.length; i++) {
                tmpVertexArr[i] *= 1.0f + (zoomScale * 4);
            }
        }
    }

    /**
     * 此函数用于初始化顶点和纹理坐标缓存
     */
    public void updateFB() {
        // Allocates each buffer once at 4 bytes per float, in native byte order, and fills it with
        // the full-screen defaults. Later calls only overwrite the buffer contents.
        if (fbVertex == null) {
            fbVertex = ByteBuffer.allocateDirect(RenderGeometry.FULL_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fbVertex.put(RenderGeometry.FULL_VERTICES).position(0);
        }
        if (fbTexture == null) {
            fbTexture = ByteBuffer.allocateDirect(RenderGeometry.FULL_TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fbTexture.put(RenderGeometry.getTextureCoords(TexCoordMode.NORMAL, false, false)).position(0);
        }

        // A bitmap-type rect uploads its bitmap once. Dropping the reference means later calls
        // keep the existing texture.
        if (bitmap != null && type == RECT_TYPE_BITMAP) {
            textureId = GlHelper.loadTexture(bitmap, textureId, true);
            bitmap = null;

        }
        // An overlay uploaded here also rewrites vertexArr, which the next step then pushes into
        // fbVertex.
        if (null != mBmpInfo && mBmpInfo.update) {
            updateBmpTexture();
        }

        // clear resets position and limit; position(0) after put lets the GL reads start at the
        // first vertex.
        if (vertexArr != null && fbVertex != null) {
            fbVertex.clear();
            fbVertex.put(vertexArr).position(0);
            vertexArr = null;
        }
        if (textureArr != null && fbTexture != null) {
            fbTexture.clear();
            fbTexture.put(textureArr).position(0);
            textureArr = null;
        }
    }

    /**
     * Only the vertices change with zoom, so the texture coordinates are left as they are.
     */
    public void updateZoomScale(float scale) {
        zoomScale = scale;
        updateVertexArr();
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal point fixed for logging. enable is printed as 1 or 0.
        return String.format(Locale.US, "type=%d enable=%d left=%f right=%f top=%f bottom=%f videoW=%d videoH=%d scale_mode=%d",
                type, enable ? 1 : 0, foutLeft, foutRight, foutTop, fOutBottom, videoWidth, videoHeight, scaleMode);
    }
}
