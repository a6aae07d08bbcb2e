/*
 * Static helpers shared by the screens: showing and hiding the soft keyboard, a keyboard language
 * hint, an OK/Cancel dialog, the two folder indexes kept in private preferences, and filling and
 * formatting a word's phonetic. None of these helpers holds state of its own. The folder indexes
 * live in the "unidict" preferences file, and the phonetic lookup goes through WordManager's
 * English-Korean dictionary.
 */
package com.belvatix.unidict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    public interface OnConfirmListener {
        void onConfirm(boolean ok);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because the input method shows the keyboard only for the view that has
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the field's window token, so the field does not need focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Samsung's keyboard reads its starting language from this private option.
     */
    public static void forceSaumsungImeEnglish(Context context, EditText editText) {
        // The call replaces any private IME options set on the field earlier.
        editText.setPrivateImeOptions("defaultInputmode=english;");
    }

    /**
     * OK calls onConfirm(true); Cancel calls onConfirm(false).
     */
    public static void confirm(Context context, String title, String message, int icon,
                               final OnConfirmListener listener) {
        // Closing the dialog with back or a touch outside presses neither button, so the listener
        // may get no call at all.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(true);
                    }
                })
                .setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(false);
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("unidict", Context.MODE_PRIVATE);
    }

    public static int getCopyFolderId(Context context) {
        // The stored value is an index into the folder list, not a folder row id, and it defaults
        // to 0, the first folder, when nothing has been saved.
        return prefs(context).getInt("copyFolderId", 0);
    }

    public static void setCopyFolderId(Context context, int index) {
        // apply writes to disk in the background, but a get right after a set already sees the new
        // index.
        prefs(context).edit().putInt("copyFolderId", index).apply();
    }

    public static int getMoveFolderId(Context context) {
        return prefs(context).getInt("moveFolderId", 0);
    }

    public static void setMoveFolderId(Context context, int index) {
        prefs(context).edit().putInt("moveFolderId", index).apply();
    }

    /**
     * Fills a missing phonetic from the English-Korean dictionary. A null word is left alone.
     */
    public static void replenishPhonetic(Word word) {
        if (word == null)
            return;
        // A null phonetic is first made "" so that the emptiness test below and later formatting
        // never meet null.
        if (word.phonetic == null)
            word.phonetic = "";
        if (word.phonetic.isEmpty() && word.spell != null) {
            // Only a spelling match, with ASCII case ignored, supplies the phonetic; if the
            // dictionary's phonetic is "", the word's stays "".
            Word dicWord = WordManager.instance().getEKDictionary().getWordBySpell(word.spell);
            if (dicWord != null && dicWord.phonetic != null)
                word.phonetic = dicWord.phonetic;
        }
    }

    public static String phoneticFormat(String phonetic) {
        // For example "abc" gives "[abc]", while null or "" gives "", so no empty brackets appear.
        if (phonetic == null || phonetic.isEmpty())
            return "";
        return "[" + phonetic + "]";
    }
}
