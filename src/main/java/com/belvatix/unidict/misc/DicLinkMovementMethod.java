/*
 * Turns taps on URL spans in a text view into word callbacks. On finger-up it finds the character
 * under the touch. If a URL span covers that character, it passes the span's URL to the listener
 * and consumes the event. Every other event goes to LinkMovementMethod as usual.
 */
package com.belvatix.unidict.misc;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tapped URLSpan's URL (a word) to the listener instead of opening it.
 */
public class DicLinkMovementMethod extends LinkMovementMethod {
    public interface OnLinkClickListener {
        void onLinkClick(String word);
    }

    private final OnLinkClickListener listener;

    public DicLinkMovementMethod(Context context, OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are moved into layout space by removing the padding and adding the
            // current scroll, so a scrolled view still maps to the right character.
            int x = (int)event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int)event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range returns the spans covering that offset; when several overlap,
            // only the first is used.
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
            if (links.length > 0) {
                Selection.removeSelection(buffer);
                listener.onLinkClick(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
