/*
 * Opens a bundled SQLite word list read-only, first refreshing the on-device copy from the assets
 * when needed. It looks up single words by spelling or id, and returns cursor lists by spelling
 * prefix, by spelling substring or by meaning substring. Single lookups go through getWord and
 * lists through list. Every list query escapes the user's text with like, so that %, _ and
 * backslash match literally.
 */
package com.belvatix.unidict;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only word table (words: _id, spell, mean, phonetic) shipped as an asset. The asset is
 * copied to the databases folder when the copy is missing or its user_version is below version.
 */
public class DBDictionary {
    /**
     * List cursors carry _id, which CursorAdapter requires, plus spell and mean; phonetic is only
     * read for single words.
     */
    private static final String[] LIST_COLUMNS = { "_id", "spell", "mean" };
    private static final String[] WORD_COLUMNS = { "_id", "spell", "mean", "phonetic" };
    private static final String ORDER = "spell";

    private SQLiteDatabase db;

    public DBDictionary(Context context, String name, int version, String assetPath) {
        File file = context.getDatabasePath(name);
        try {
            // An existing copy is opened once only to read its user_version: a copy at 3 with
            // version 4 is overwritten, and a copy at 4 or above is kept.
            if (!file.exists() || fileVersion(file) < version)
                copyAsset(context, assetPath, file);
        } catch (IOException e) {
            // A failed copy is rethrown unchecked, so the constructor ends either with an open
            // database or with an exception.
            throw new RuntimeException("cannot copy " + assetPath, e);
        }
        db = openDb(file);
    }

    private static SQLiteDatabase openDb(File file) {
        // Every handle is opened read-only, including the short-lived one that reads the version,
        // so the copied file is never written through SQLite.
        return SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    private static int fileVersion(File file) {
        SQLiteDatabase old = openDb(file);
        try {
            return old.getVersion();
        } finally {
            old.close();
        }
    }

    private static void copyAsset(Context context, String assetPath, File file) throws IOException {
        // mkdirs creates the databases folder on first run, before anything else has made it.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(assetPath);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream; FileOutputStream
            // truncates first, so an older copy is fully replaced.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    private static String like(String q) {
        // The backslash is doubled first so that the escapes added next for % and _ are not
        // doubled as well; for example a_b% becomes a\_b\%, which is read under ESCAPE '\'.
        return q.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private Word getWord(String selection, String arg) {
        Cursor c = db.query("words", WORD_COLUMNS, selection, new String[] { arg },
                null, null, ORDER, "1");
        try {
            // No matching row gives null; with ORDER and limit "1", several matches such as case
            // variants under NOCASE yield the spelling that sorts first.
            if (!c.moveToFirst())
                return null;
            Word word = new Word(c.getString(1));
            word.id = c.getLong(0);
            // A NULL mean or phonetic becomes "", so callers can use these fields without null
            // checks.
            word.mean = c.isNull(2) ? "" : c.getString(2);
            word.phonetic = c.isNull(3) ? "" : c.getString(3);
            return word;
        } finally {
            c.close();
        }
    }

    private Cursor list(String column, String pattern, int max) {
        // A negative max gives no LIMIT at all; getSearchWords passes -1 to get every match.
        return db.query("words", LIST_COLUMNS, column + " LIKE ? ESCAPE '\\'",
                new String[] { pattern }, null, null, ORDER, max < 0 ? null : String.valueOf(max));
    }

    public Word getWordBySpell(String spell) {
        // COLLATE NOCASE lets "Apple" find "apple"; SQLite's NOCASE folds ASCII letters only.
        return getWord("spell = ? COLLATE NOCASE", spell);
    }

    public Word getWordById(long id) {
        return getWord("_id = ?", String.valueOf(id));
    }

    public Cursor getPrefixWords(String q, int max) {
        // For q "ab" the pattern is ab%, which matches spellings that start with ab.
        return list("spell", like(q) + "%", max);
    }

    /**
     * With hangulByMean, a query holding Hangul lists the entries whose meaning contains it.
     */
    public Cursor getPrefixWords(String q, int max, boolean hangulByMean) {
        if (hangulByMean && hasHangul(q))
            return getMeanContainedWords(q, max);
        return getPrefixWords(q, max);
    }

    public Cursor getMeanContainedWords(String q, int max) {
        return list("mean", "%" + like(q) + "%", max);
    }

    public Cursor getSearchWords(String q) {
        return list("spell", "%" + like(q) + "%", -1);
    }

    private static boolean hasHangul(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // The three ranges are precomposed syllables, conjoining jamo and compatibility jamo;
            // one such character anywhere is enough.
            if ((ch >= '\uAC00' && ch <= '\uD7A3') || (ch >= '\u1100' && ch <= '\u11FF')
                    || (ch >= '\u3130' && ch <= '\u318F'))
                return true;
        }
        return false;
    }
}
