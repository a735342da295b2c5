/*
 * Draws an image inline in text, placed vertically by an alignment mode, with an optional label
 * centred on top of it. `draw` picks a vertical offset by `alignType`, translates the canvas there
 * and paints the drawable, then the label if one is set. `getSize` reports the drawable's right
 * edge as the span width. When the layout asks for font metrics, it also rewrites them so the line
 * height fits the drawable.
 */
package meltefen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    //对齐类型 0文字居中 1底部 2行内居中 3向下偏移
    public int alignType = 0;
    /**
     * Label drawn over the image; nothing is drawn when it is null or empty.
     */
    public String text;
    public Paint.Align textAlign = Paint.Align.CENTER;
    public float textSize = 12;
    public int textColor = Color.BLACK;
    /**
     * Pixel shifts added after the label has been centred on the drawable bounds.
     */
    public int textOffsetX = 0;
    public int textOffsetY = 0;

    //对齐类型2时扣除的垂直间距
    public int padding = 0;

    public CenteredImageSpan(Drawable drawable, int align) {
        super(drawable);
        alignType = align;
    }

    public CenteredImageSpan(Drawable drawable) {
        this(drawable, 0);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        canvas.save();
        int layoutY = 0;
        if (alignType != 0) {
            // Mode 1 puts the drawable's bottom at the baseline and lowers it by half the descent.
            // Mode 3 lowers it by six descents. For mode 2 with top 0, bottom 40, drawable bottom
            // 30 and padding 4, the offset is (40-30-4)/2 = 3.
            switch (alignType) {
                case 1:
                    layoutY = (y - drawable.getBounds().bottom) + (paint.getFontMetricsInt().descent / 2);
                    break;
                case 2:
                    layoutY = top + (bottom - top - drawable.getBounds().bottom - padding) / 2;
                    break;
                case 3:
                    layoutY = y - drawable.getBounds().bottom + paint.getFontMetricsInt().descent * 6;
                    break;
                default:
                    break;
            }
        } else {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the drawable on the text's middle. With baseline 100, ascent -20, descent 5
            // and drawable bottom 30: (200+5-20)/2 = 92, minus 15 gives 77.
            int transY = ((y + y + fm.descent + fm.ascent) / 2) - drawable.getBounds().bottom / 2;
            layoutY = transY;

        }

        // The drawable paints within its own bounds, so translating the canvas is what positions
        // it on the line.
        canvas.translate(x, layoutY);
        drawable.draw(canvas);
        if (StringUtil.isNotEmptyOrNull(this.text)) {
            // These setters change the paint object passed in by the layout, not a copy.
            paint.setTextAlign(textAlign);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int textX = drawable.getBounds().centerX() + textOffsetX;
            // Centres the label vertically in the bounds. With bounds 0..30, fm.top -14 and
            // fm.bottom 4: (30-4+14)/2 = 20 is the baseline.
            int textY = textOffsetY + (drawable.getBounds().bottom + drawable.getBounds().top - fm.bottom - fm.top) / 2;
            canvas.drawText(this.text, textX, textY, paint);
        }
        // Undoes the translate so later drawing on this canvas is not offset.
        canvas.restore();
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        Rect rect = d.getBounds();

        // fm is null when only the width is being measured; then the metrics are left untouched.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int halfDrHeight = drHeight / 2;
            int quarterFontHeight = fontHeight / 4;

            // Centres the line box on the drawable, raised by a quarter of the font height.
            // Drawable height 30 and font height 28 give ascent -22 and descent 8.
            fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.descent = halfDrHeight - quarterFontHeight;
            fm.bottom = fm.descent;
            fm.top = fm.ascent;
        }
        return rect.right;
    }
}
