// Stand-in for the multi-tab switch button library: no registry serves it.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per text. The selected tab is filled and isSelected(); the others are
 * outlined.
 */
public class SwitchMultiButton extends LinearLayout {
    private static final int COLOR = 0xFF3F51B5;

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private OnSwitchListener listener;
    private int selectedTab;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Each tab here is a child TextView with its own click listener, and WebTest clicks a tab
     * through getChildAt. The library's view draws its tabs itself and picks one from the touch
     * position, so it has no such children.
     */
    public SwitchMultiButton setText(String... texts) {
        removeAllViews();
        for (String text : texts) {
            TextView tab = new TextView(getContext());
            tab.setText(text);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(4, 16, 4, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(indexOfChild(v));
                    if (listener != null)
                        listener.onSwitch(selectedTab, ((TextView) v).getText().toString());
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selectedTab < texts.length ? selectedTab : 0);
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
        return this;
    }

    private void select(int position) {
        selectedTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean on = i == position;
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(2, COLOR);
            bg.setColor(on ? COLOR : Color.WHITE);
            tab.setBackground(bg);
            tab.setTextColor(on ? Color.WHITE : COLOR);
            tab.setSelected(on);
        }
    }
}
