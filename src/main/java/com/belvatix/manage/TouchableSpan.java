package com.belvatix.manage;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A word span drawn in its pressed colours while touched. Built with a Context it also serves as
 * the tool that turns a meaning into such spans (initMean).
 */
public abstract class TouchableSpan extends ClickableSpan {
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+");

    private Context context;
    private final int normalTextColor;
    private final int pressedTextColor;
    private final int pressedBackgroundColor;
    private boolean pressed;

    public TouchableSpan(Context context) {
        this(Color.BLACK, Color.WHITE, Color.GRAY);
        this.context = context;
    }

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        ds.bgColor = pressed ? pressedBackgroundColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }

    /**
     * Shows mean in tv with each English word as the context's span for it; plain text when the
     * context is not a CustomClickable.
     */
    public void initMean(String mean, TextView tv) {
        if (mean == null)
            mean = "";
        if (!(context instanceof CustomClickable)) {
            tv.setText(mean);
            return;
        }
        SpannableString text = new SpannableString(mean);
        Matcher m = WORD.matcher(mean);
        while (m.find())
            text.setSpan(((CustomClickable)context).getClickableSpan(m.group()),
                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        tv.setMovementMethod(new TouchMovementMethod());
    }

    /**
     * Presses the span touched on ACTION_DOWN; on ACTION_UP over the same span it is released and
     * clicked. Moving off the span or a cancel only releases it.
     */
    static class TouchMovementMethod extends LinkMovementMethod {
        private TouchableSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            TouchableSpan span = spanAt(widget, buffer, event);
            if (pressedSpan == null) {
                if (action == MotionEvent.ACTION_DOWN && span != null) {
                    pressedSpan = span;
                    span.setPressed(true);
                    widget.invalidate();
                    return true;
                }
                return action != MotionEvent.ACTION_UP && super.onTouchEvent(widget, buffer, event);
            }
            if (action == MotionEvent.ACTION_MOVE && span == pressedSpan)
                return true;
            TouchableSpan released = pressedSpan;
            pressedSpan = null;
            released.setPressed(false);
            widget.invalidate();
            if (action == MotionEvent.ACTION_UP && span == released)
                released.onClick(widget);
            return true;
        }

        private TouchableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int)event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int)event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
