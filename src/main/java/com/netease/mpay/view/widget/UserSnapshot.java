/*
 * Turns a text string into a bitmap card by drawing it over a pre-rendered background. The
 * constructor inflates the snapshot layout, measures it at unspecified size, shows or hides the
 * game icon, and draws the result once into an RGB_565 background bitmap. It also prepares a bold,
 * anti-aliased paint. renderText copies that background, draws the text centred horizontally at a
 * fixed baseline, and scales the result down on screens denser than 2. The single instance sits
 * behind a soft reference, so getInstance rebuilds it whenever it has been collected.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.GameIconLoader;

import java.lang.ref.SoftReference;

/**
 * 根据游客id制作图片。
 * 单例对象，以软引用保存，可能被回收。
 *
 */
public class UserSnapshot {

    /**
     * Holding only a soft reference lets the background bitmap be reclaimed under memory pressure;
     * the next getInstance then pays for a full rebuild.
     */
    private static SoftReference<UserSnapshot> instanceRef = null;
    private Bitmap background;

    private Paint paint;
    private int snapshotWidth;
    private int snapshotHeight;
    private float scale;
    private int textY;
    private int textSize;

    private UserSnapshot(Context context) {
        Logger2.log("create UserSnapshoot");
        RelativeLayout layout = new RelativeLayout(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.netease_mpay__guest_id_snapshoot, layout, true);

        Resources resources = context.getResources();
        snapshotWidth = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_width);
        snapshotHeight = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_height);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Density above 2 scales output to what density 2 would give: at density 3, scale is 2/3,
        // so a 300 by 150 px snapshot becomes 200 by 100; density 2 or less leaves scale at 1.
        scale = 1.0f;
        if (displayMetrics.density > 2){
            scale = 2f / displayMetrics.density;
        }
        textSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__font_18);
        textY = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_text_position_y);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(snapshotWidth, snapshotHeight));
        // Unspecified measure specs let the layout take its content size, and the background
        // bitmap below is sized from that measured layout rather than from snapshotWidth and
        // snapshotHeight.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        //加载游戏图标
        Drawable gameIconDrawable = GameIconLoader.loadGameIcon(context);
        ImageView gameIcon = layout.findViewById(R.id.netease_mpay__app_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so the rest of the layout does not
        // shift when no icon loads.
        int visibility = View.INVISIBLE;
        if(gameIconDrawable != null){
            gameIcon.setImageDrawable(gameIconDrawable);
            visibility = View.VISIBLE;
        }
        gameIcon.setVisibility(visibility);

        //画成图片，供renderText()生成副本
        background = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(background);
        layout.draw(canvas);

        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        int color = ContextCompat.getColor(context, R.color.netease_mpay__font_h12);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized UserSnapshot getInstance(Context context){
        if (instanceRef == null || instanceRef.get() == null){
            instanceRef = new SoftReference<>(new UserSnapshot(context));
        }
        return instanceRef.get();
    }

    public Bitmap renderText(String text){
        if (background == null) return null;
        try {
            //copy
            Bitmap bitmap = Bitmap.createBitmap(background);
            Canvas canvas = new Canvas(bitmap);
            float textWidth = paint.measureText(text);
            float x = 0;
            // With a 300 px snapshot and 100 px of text, x is 100; text as wide as the snapshot or
            // wider starts at 0.
            if (textWidth < snapshotWidth){
                x = (snapshotWidth - textWidth) / 2;
            }
            // textY is the text baseline, not its top edge.
            canvas.drawText(text, x, textY, paint);
            if (scale < 1){
                // Scaled size is computed from the snapshot dimensions, not from the copied
                // bitmap's own size.
                int scaledWidth = (int) (snapshotWidth * scale);
                int scaledHeight = (int) (snapshotHeight * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            return bitmap;
        }catch (IllegalArgumentException e){
            Logger2.logError(e);
        }catch(Throwable e){
            Logger2.logError(e);
        }
        return null;
    }
}
