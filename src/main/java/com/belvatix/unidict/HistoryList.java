package com.belvatix.unidict;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Searched words, one row a spelling, kept in the app's database with how often each was
 * searched.
 */
public class HistoryList {
    private final SQLiteDatabase db;

    HistoryList(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, spell TEXT UNIQUE, "
                + "mean TEXT, phonetic TEXT, checked INTEGER DEFAULT 0, count INTEGER DEFAULT 0, time INTEGER)");
    }

    /**
     * Stores a new spelling, or counts one more search of a stored one, and returns the stored
     * word with its history id. A stored word keeps its own meaning and star; the handed word
     * takes the stored star too.
     */
    public Word addHistory(Word word) {
        String[] args = { word.spell };
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        db.execSQL("UPDATE history SET count = count + 1 WHERE spell = ?", args);
        if (db.update("history", values, "spell = ?", args) == 0) {
            values.put("spell", word.spell);
            values.put("mean", word.mean);
            values.put("phonetic", word.phonetic);
            values.put("checked", word.checked ? 1 : 0);
            values.put("count", 1);
            db.insert("history", null, values);
        }
        Cursor c = db.rawQuery("SELECT _id, spell, mean, phonetic, checked FROM history WHERE spell = ?", args);
        try {
            c.moveToFirst();
            Word stored = new Word(c.getString(1));
            stored.id = c.getLong(0);
            stored.mean = c.isNull(2) ? "" : c.getString(2);
            stored.phonetic = c.isNull(3) ? "" : c.getString(3);
            stored.checked = c.getInt(4) != 0;
            word.checked = stored.checked;
            return stored;
        } finally {
            c.close();
        }
    }

    /** The history id of a stored spelling, or 0 when none is stored; counts no search. */
    public long getHistoryId(String spell) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM history WHERE spell = ?",
                new String[] { spell });
    }

    public void setChecked(long id, boolean checked) {
        db.execSQL("UPDATE history SET checked = ? WHERE _id = ?", new Object[] { checked ? 1 : 0, id });
    }

    public void setMeaning(long id, String mean) {
        db.execSQL("UPDATE history SET mean = ? WHERE _id = ?", new Object[] { mean, id });
    }

    public void removeWord(long id) {
        db.execSQL("DELETE FROM history WHERE _id = ?", new Object[] { id });
    }

    /**
     * Copies a starred word into the folder last chosen for copying, unless that folder holds it
     * already; byStar stars the copy too. Returns whether it copied.
     */
    public boolean autoCopyFolder(Word word, boolean byStar) {
        if (word == null || !word.checked)
            return false;
        WordManager manager = WordManager.instance();
        WordContainer wc = manager.getWordContainerManager()
                .getWordContainerAt(Utils.getCopyFolderId(manager.getContext()));
        if (wc == null || wc.contains(word.spell))
            return false;
        wc.open();
        wc.addWord(word, true, byStar);
        wc.updateCountInfo();
        wc.close();
        return true;
    }
}
