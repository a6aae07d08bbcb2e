/*
 * Lets a check box use two drawables set in code, one for checked and one for unchecked, drawn
 * above its label in place of the usual box.
 */
package com.belvatix.unidict.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * A CheckBox whose button images are given in code, with its text written small under them.
 */
public class CheckBoxEx extends CheckBox {
    public CheckBoxEx(Context context) {
        super(context);
    }

    public CheckBoxEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setImage(int checkedRes, int uncheckedRes) {
        StateListDrawable d = new StateListDrawable();
        // The checked state must be added first because a StateListDrawable uses the first entry
        // that matches, and the empty state set added next matches every state.
        d.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(checkedRes));
        d.addState(new int[0], getResources().getDrawable(uncheckedRes));
        // Removing the button drawable hides the standard box, so only the top compound drawable
        // shows.
        setButtonDrawable(null);
        setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextSize(10);
    }
}
