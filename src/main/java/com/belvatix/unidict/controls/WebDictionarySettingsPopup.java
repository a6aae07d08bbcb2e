/*
 * Shows a dialog for reordering web dictionaries and switching them on or off. It works on a fresh
 * list read through the shared WordManager's preferences. Row check boxes and up buttons change
 * that list in place, and each move rebuilds the rows. Nothing is stored here: only OK passes the
 * list on, which leaves saving to the listener.
 */
package com.belvatix.unidict.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvatix.unidict.WebDictionary;
import com.belvatix.unidict.WordManager;

import java.util.ArrayList;

/**
 * Dialog of the web dictionaries in the user's order. Each row turns one on or off and its "▲"
 * moves it up one place. OK hands the edited list to the listener; Cancel drops it.
 */
public class WebDictionarySettingsPopup {

    public interface OnChangeListener {
        void onChange(WebDictionarySettingsPopup popup, ArrayList<WebDictionary> list);
    }

    /**
     * getOrders builds this anew for each popup, so edits discarded by Cancel never reach anyone
     * else.
     */
    private final ArrayList<WebDictionary> list;
    private final LinearLayout rows;

    public WebDictionarySettingsPopup(Context context, final OnChangeListener listener) {
        list = WordManager.instance().dictManager.getOrders();
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        fillRows();

        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        new AlertDialog.Builder(context)
                .setTitle("웹사전 설정")
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the same list object that the rows edited.
                        listener.onChange(WebDictionarySettingsPopup.this, list);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void fillRows() {
        // Rows are rebuilt from scratch after every move because each row captured its index when
        // it was built.
        rows.removeAllViews();
        Context context = rows.getContext();
        for (int i = 0; i < list.size(); i++) {
            final WebDictionary dict = list.get(i);
            final int position = i;

            CheckBox check = new CheckBox(context);
            check.setText(dict.getName());
            check.setChecked(dict.active);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Changes the entry in the list directly; the change has effect only if OK is
                    // pressed.
                    dict.active = checked;
                }
            });

            Button up = new Button(context);
            up.setText("▲");
            // The first row cannot move up, so position - 1 is never negative.
            up.setEnabled(i > 0);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry and reinserts it one place earlier: [10, 11, 12] with up
                    // pressed on index 2 becomes [10, 12, 11].
                    list.add(position - 1, list.remove(position));
                    fillRows();
                }
            });

            LinearLayout row = new LinearLayout(context);
            // Width 0 with weight 1 lets the check box take all the width the up button leaves
            // over.
            row.addView(check, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(up);
            rows.addView(row);
        }
    }
}
