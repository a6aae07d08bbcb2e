/*
 * Reads and writes the words of one folder, which are the folder_word rows holding this folder's
 * row id, and keeps the folder row's count in step with them. A writer calls open, then addWord
 * and updateCountInfo, then close, which commits all of it as one transaction;
 * HistoryList.autoCopyFolder follows that order.
 */
package com.belvatix.unidict;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * One word folder. open() and close() bracket a write as one transaction.
 */
public class WordContainer {
    private final SQLiteDatabase db;
    private final long id;
    private final String name;

    WordContainer(SQLiteDatabase db, long id, String name) {
        this.db = db;
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void open() {
        db.beginTransaction();
    }

    public void close() {
        // close marks the work successful before ending it, so every write made since open is
        // committed together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean contains(String spell) {
        // The spelling must match exactly, case included, and only within this folder.
        return DatabaseUtils.queryNumEntries(db, "folder_word", "folder_id = ? AND spell = ?",
                new String[] { String.valueOf(id), spell }) > 0;
    }

    /**
     * skipExisting leaves a folder that already holds the spelling unchanged; markChecked stars
     * the folder's copy.
     */
    public void addWord(Word word, boolean skipExisting, boolean markChecked) {
        if (skipExisting && contains(word.spell))
            return;
        ContentValues values = new ContentValues();
        values.put("folder_id", id);
        values.put("spell", word.spell);
        values.put("mean", word.mean);
        values.put("phonetic", word.phonetic);
        values.put("checked", markChecked ? 1 : 0);
        db.insert("folder_word", null, values);
    }

    public void updateCountInfo() {
        // The count is recounted from folder_word rather than raised by one, so it stays right
        // when addWord skips a spelling the folder already holds.
        db.execSQL("UPDATE folder SET count = (SELECT COUNT(*) FROM folder_word WHERE folder_id = ?) WHERE _id = ?",
                new Object[] { id, id });
    }
}
