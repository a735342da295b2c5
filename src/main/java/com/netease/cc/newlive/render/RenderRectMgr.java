/*
 * Composites a weight-ordered stack of rects into an offscreen framebuffer and returns its
 * texture. Rect insertions from any thread are queued through enqueue and applied only at the
 * start of render(), so mainRects and overlayRects change only on the rendering thread. Each
 * render() first adopts the input size, then drains the queue, then draws every enabled main rect
 * in list order. Overlay rects are sized from outputWidth/outputHeight, while main rects follow
 * the video size.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.gl.GlHelper;
import com.netease.cc.newlive.gl.RenderGeometry;
import com.netease.cc.newlive.gl.TextureDrawer;
import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class RenderRectMgr {
    private final String TAG = "RenderRectMgr";

    private List<RenderRect> mainRects;

    private RenderRect bgRect;
    private RenderRect videoRect; // 主视频
    private RenderRect bgMaskRect;
    private RenderRect maskRect;

    private int videoWidth = 0;
    private int videoHeight = 0;
    private TextureDrawer textureDrawer = null;
    private FrameBuffer frameBuffer;

    private RenderRect overlayRect;
    private List<RenderRect> overlayRects; // overlay上渲染的东西
    private RenderRect stickerRect;
    private boolean initialized = false;

    private int outputWidth = 0;
    private int outputHeight = 0;

    public interface RenderTask {
        void run();
    }

    // 待执行的任务，在render()开始时执行
    private LinkedList<RenderTask> pendingTasks;

    /**
     * The addRect calls below only queue tasks, so these rects enter their lists on the first
     * render(). videoRect, stickerRect and overlayRect go to mainRects, and bgRect goes to
     * overlayRects. The weight of 1000 places the sticker and overlay after lower-weight rects.
     */
    public RenderRectMgr() {
        mainRects = new ArrayList<RenderRect>();
        overlayRects = new ArrayList<RenderRect>();

        bgRect = new RenderRect.Builder().withType(1).build();
        videoRect = new RenderRect.Builder().withType(1).build();
        bgMaskRect = new RenderRect.Builder().withType(2).build();
        maskRect = new RenderRect.Builder().withType(2).build();
        overlayRect = new RenderRect.Builder().withType(3).withWeight(1000).build();
        stickerRect = new RenderRect.Builder().withType(3).withWeight(1000).build();

        pendingTasks = new LinkedList<RenderTask>();

        bgRect.setRenderType(1);
        videoRect.setRenderType(2);
        bgMaskRect.setRenderType(1);
        maskRect.setRenderType(2);
        overlayRect.setRenderType(2);
        stickerRect.setRenderType(2);

        bgRect.setBaseTextureArr(RenderGeometry.flip(RenderGeometry.TEXTURE_COORDS, false, true));
        bgMaskRect.setBaseTextureArr(RenderGeometry.flip(RenderGeometry.TEXTURE_COORDS, false, true));

        addRect(videoRect, false, false);
        addRect(bgRect, false, true);

        LogUtil.LOGF(TAG, "new rect " + stickerRect.getId() + " " + overlayRect.getId());
        addRect(stickerRect, false, false);
        addRect(overlayRect, false, false);
    }

    /**
     * Acts only when the size changes. It pushes the new size to main rects and the framebuffer,
     * if one exists, but leaves overlay rects unchanged.
     */
    private void updateVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;

            for (RenderRect rect : mainRects) {
                rect.setVideoSize(videoWidth, videoHeight);
            }

            if (frameBuffer != null)
                frameBuffer.setSize(width, height);
        }
    }

    /**
     * With copy set, a new rect of the same type takes newRect's fields and gets render type 1 for
     * overlay and 2 otherwise. Type-3 overlay copies also get vertically flipped texture coords.
     */
    public void addRect(final RenderRect newRect, final boolean copy, final boolean overlay) {
        enqueue(new RenderTask() {
            @Override
            public void run() {
                List<RenderRect> rects = overlay ? overlayRects : mainRects;

                RenderRect rect = newRect;
                if (copy) {
                    rect = new RenderRect.Builder().withType(newRect.getType()).build();
                    rect.setRenderType(overlay ? 1 : 2);
                    rect.copy(newRect);
                    if (rect.getType() == 3 && overlay) {
                        rect.setBaseTextureArr(RenderGeometry.flip(RenderGeometry.TEXTURE_COORDS, false, true));
                    }
                }

                rect.setVideoSize(overlay ? outputWidth : videoWidth, overlay ? outputHeight : videoHeight);

                // 按权重插入，同权重的排在后面
                int insertAt = 0;
                int removeAt = -1;
                for (int i = 0; i < rects.size(); i++) {
                    if (rect.getWeight() >= rects.get(i).getWeight())
                        insertAt = i + 1;

                    // A rect whose id is already listed is moved, not duplicated.
                    if (rects.get(i).getId() == rect.getId()) {
                        removeAt = i;
                    }
                }

                if (removeAt == -1)
                    rects.add(insertAt, rect);
                else {
                    // Removing first shifts later indices down by one, so an insertAt past
                    // removeAt is decremented. For [A0,B5,C1000], re-adding B at weight 1000 gives
                    // insertAt 3 and removeAt 1, so B lands at index 2 after C.
                    rects.remove(removeAt);
                    if (insertAt > removeAt)
                        rects.add(insertAt - 1, rect);
                    else
                        rects.add(insertAt, rect);
                }

                LogUtil.LOGI(TAG, "add " + rect.getId() + " type:" + rect.getType() + " bmpinfo " + rect.mBmpInfo);
            }
        });
    }

    public RenderRect getVideoRect() {
        return videoRect;
    }

    /**
     * Must run on a thread with a current GL context. Returns the composited texture id, or -1
     * while either size is not positive.
     */
    public int render(int width, int height) {
        int inputTextureId;

        // Resizing before draining the queue lets queued main-rect adds pick up the new video
        // size.
        updateVideoSize(width, height);

        runPendingTasks();

        if (videoHeight > 0 && videoWidth > 0) {
            if (textureDrawer == null)
                textureDrawer = new TextureDrawer();

            if (frameBuffer == null) {
                frameBuffer = new FrameBuffer();
                frameBuffer.setSize(videoWidth, videoHeight);
            }

            frameBuffer.prepare(true);

            int len = mainRects.size();
            // With zero or one main rect, the clear is skipped.
            if (len > 1) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            for (int i = 0; i < len; i++) {
                RenderRect rect = mainRects.get(i);
                if (!rect.isEnable())
                    continue;

                // updateFB runs for every enabled rect, even one whose texture id is -1 and is
                // therefore not drawn.
                rect.updateFB();
                inputTextureId = rect.getTextureId();
                if (inputTextureId != -1)
                    textureDrawer.render(inputTextureId, rect.getFBVertex(), rect.getFBTexture());
            }
            GlHelper.finishRender();

            return frameBuffer.getTextureId();
        }
        return -1;
    }

    /**
     * Returns null until a render() with a positive size has created the framebuffer.
     */
    public Bitmap captureBitmap() {
        if (frameBuffer != null)
            return frameBuffer.readBitmap();

        return null;
    }

    private void enqueue(RenderTask task) {
        // The add is locked; runPendingTasks reads and removes under the same lock.
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }
    
    /**
     * Tasks run while the lock is held, so concurrent enqueue calls block until the queue is
     * empty. A NoSuchElementException from one task is logged, and draining continues with the
     * next task.
     */
    private void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                try {
                    pendingTasks.removeFirst().run();
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike addRect, this applies immediately on the caller's thread rather than through the
     * queue.
     */
    public void setOverlayBitmap(Bitmap bitmap, int scaleType, int width, int height) {
        overlayRect.setBitmap(bitmap, scaleType, width, height);
    }

    public void setStickerBitmap(Bitmap bitmap, int scaleType, int width, int height) {
        stickerRect.setBitmap(bitmap, scaleType, width, height);
    }
}
