/*
 * Draws an image button's content description as a centered caption below its image and reserves
 * room for it in the bottom padding.
 */
package com.belvatix.unidict.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that writes its content description as a small word under its image.
 */
public class ImageButtonEx extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageButtonEx(Context context) {
        super(context);
    }

    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 times the scaled density gives a 10sp caption in pixels; the one-argument constructor
        // skips this setup and the extra padding.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bottom padding grows by one caption line, so the image is laid out above the text.
        if (getContentDescription() != null)
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getPaddingBottom() + (int)paint.getFontSpacing());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent() is negative, so the baseline sits one ascent below the top of the reserved
        // padding; with height 100, bottom padding 20 and ascent -9, the caption's baseline is at
        // 89.
        if (getContentDescription() != null)
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    getHeight() - getPaddingBottom() - paint.ascent(), paint);
    }
}
