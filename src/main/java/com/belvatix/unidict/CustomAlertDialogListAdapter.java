/*
 * Adapts an array of titles to the platform's one-line dialog row and puts the icon at the same
 * position on the left of each row.
 */
package com.belvatix.unidict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Dialog list rows showing each title with its icon on the left.
 */
public class CustomAlertDialogListAdapter extends ArrayAdapter<String> {
    private final int[] icons;

    public CustomAlertDialogListAdapter(Context context, String[] titles, int[] icons) {
        super(context, android.R.layout.select_dialog_item, titles);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView)super.getView(position, convertView, parent);
        // icons must be at least as long as titles, because one position indexes both arrays; an
        // icon id of 0 leaves that row without a drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // The gap is 12 dp in pixels, for example 24 px at density 2.0.
        tv.setCompoundDrawablePadding((int)(12 * getContext().getResources().getDisplayMetrics().density));
        return tv;
    }
}
