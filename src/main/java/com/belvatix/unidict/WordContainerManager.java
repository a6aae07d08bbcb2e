/*
 * Owns the folder and folder_word tables in the app database, creating them when absent, and hands
 * out WordContainer objects by position. Position i is the i-th folder by ascending row id, so
 * positions are not the same as row ids and can shift when earlier rows are gone.
 */
package com.belvatix.unidict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The word folders, in the order they were made. The first start makes one folder.
 */
public class WordContainerManager {
    private final SQLiteDatabase db;

    WordContainerManager(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS folder_word (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER, "
                + "spell TEXT, mean TEXT, phonetic TEXT, checked INTEGER)");
        // An empty table gets one default folder, so index 0, which Utils uses as the default copy
        // and move folder, exists.
        if (getCount() == 0)
            db.execSQL("INSERT INTO folder (name) VALUES (?)", new Object[] { "단어장" });
    }

    public int getCount() {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM folder", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Returns null for an index outside the folder list.
     */
    public WordContainer getWordContainerAt(int index) {
        // OFFSET selects the folder at that position; for example, index 2 skips the first two
        // folders.
        Cursor c = db.rawQuery("SELECT _id, name FROM folder ORDER BY _id LIMIT 1 OFFSET ?",
                new String[] { String.valueOf(index) });
        try {
            // A negative index gives null, and so does an index at or beyond the folder count,
            // where no row comes back.
            if (index < 0 || !c.moveToFirst())
                return null;
            return new WordContainer(db, c.getLong(0), c.getString(1));
        } finally {
            c.close();
        }
    }
}
