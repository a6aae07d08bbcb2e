package com.belvatix.unidict.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that writes its content description as a word beside its image.
 */
public class ImageButtonEx extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageButtonEx(Context context) {
        super(context);
    }

    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        if (getContentDescription() != null)
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight()
                    + (int)paint.measureText(getContentDescription().toString()), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null)
            canvas.drawText(getContentDescription().toString(), getWidth() - getPaddingRight(),
                    (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
