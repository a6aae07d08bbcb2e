/*
 * The constructor builds and shows a single-choice dialog of every folder name, read in folder
 * order from WordManager's container manager. Tapping a row reports its index and dismisses the
 * dialog at once. OK only reports that it was pressed, and Cancel just closes the dialog.
 * selectedIndex chooses the row shown as checked and is clamped into range.
 */
package com.belvatix.unidict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog listing the word folders; tapping one reports its index and closes the dialog.
 */
public class FolderSelectPopup {
    public interface OnFolderSelectListener {
        void onFolderSelect(int index);
        void onFolderSelectOkButtonClick();
    }

    public FolderSelectPopup(Context context, String title, int icon,
            final OnFolderSelectListener listener, int selectedIndex, int mode) {
        WordContainerManager containers = WordManager.instance().getWordContainerManager();
        String[] names = new String[containers.getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = containers.getWordContainerAt(i).getName();
        // -1 (nothing checked) only when there are no folders
        int checked = Math.min(Math.max(selectedIndex, 0), names.length - 1);

        new AlertDialog.Builder(context)
            .setTitle(title)
            .setIcon(icon)
            .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onFolderSelect(which);
                    dialog.dismiss();
                }
            })
            .setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A tap on a row already closes the dialog, so OK is only reached when no row
                    // was tapped, and it passes no index.
                    listener.onFolderSelectOkButtonClick();
                }
            })
            .setNegativeButton(ResTool.cancelString(), null)
            .show();
    }
}
