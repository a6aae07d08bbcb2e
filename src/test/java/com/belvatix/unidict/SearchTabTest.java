/*
 * Drives the search tab through its main flows: prefix lists while typing, Korean and meaning
 * searches, idiom lists, and opening entries by button, keyboard action or row tap. It also covers
 * the not-found state, web dictionaries, re-searching on a dictionary change, and Back or tab taps
 * stepping toward home. The last test calls the English-Korean dictionary's queries directly and
 * checks that a deleted database file is copied again from its asset.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class SearchTabTest extends AppHarness {
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void typingListsPrefixRowsAndAnEmptyFieldGoesHome() throws Exception {
        type("do");
        // Three entries start with do, from dog through down.
        waitForRows(3);
        assertEquals("dog", row(0));
        assertEquals("down", row(2));
        assertEquals(View.VISIBLE, list().getVisibility());
        // Clearing the keyword returns to the home view.
        type("");
        assertEquals(View.VISIBLE, visibility(R.id.homeView));
    }

    @Test
    public void koreanTypedWithCode2ListsEntriesByMeaning() throws Exception {
        // With code 2, a Korean keyword lists entries by meaning, and the selected code stays 2.
        pickDictionary(2);
        type("보다");
        waitForRows(2);
        assertEquals("look", row(0));
        assertEquals(2, WordManager.instance().dictionary);
    }

    @Test
    public void meaningSearchListsSpellAndMeanRows() throws Exception {
        pickDictionary(3);
        type("물");
        // Enter starts the meaning search; the progress bar shows while it runs and turns
        // INVISIBLE, not GONE, once rows arrive.
        view(R.id.tfKeyword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, visibility(R.id.progressBar1));
        waitForRows(1);
        assertTrue(row(0).startsWith("water / "));
        assertEquals(View.INVISIBLE, visibility(R.id.progressBar1));
    }

    @Test
    public void idiomDictionaryListsIdiomsContainingTheWord() throws Exception {
        pickDictionary(4);
        type("look");
        // Code 4 lists five idioms containing look, with look after first.
        waitForRows(5);
        assertEquals("look after", row(0));
    }

    @Test
    public void searchButtonOpensTheEntryAndAMissingWordShowsNotFound() throws Exception {
        searchFor("apple");
        assertEquals(View.VISIBLE, visibility(R.id.embed_dic_view));
        assertEquals("apple", text(R.id.tv_spell));
        assertEquals("[ˈæpəl]", text(R.id.tv_phonetic));
        assertTrue(text(R.id.tv_mean).contains("사과"));
        // The keyboard's search action opens an entry just as the search button does.
        type("dog");
        ((TextView) view(R.id.tfKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("dog", text(R.id.tv_spell));

        type("zzq");
        waitForRows(0);
        click(R.id.btn_search);
        // Advances the clock 400 ms so the delayed not-found view appears before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, visibility(R.id.wordview_footer_notfound));
        assertEquals(View.GONE, visibility(R.id.group_mean));
    }

    @Test
    public void tappingARowOpensThatRow() throws Exception {
        type("do");
        waitForRows(3);
        // Row 1 of the do list is door.
        list().performItemClick(null, 1, list().getAdapter().getItemId(1));
        idle();
        assertEquals("door", text(R.id.tv_spell));
        assertEquals(View.VISIBLE, visibility(R.id.embed_dic_view));
    }

    @Test
    public void webCodeFillsThePageBoxAndLoadsTheDictionaryUrl() {
        pickDictionary(10);
        WebView web = view(R.id.webView1);
        type("run");
        assertEquals(View.VISIBLE, web.getVisibility());
        // Typing on a web code loads a javascript: URL into the page with JavaScript on; the
        // search button then loads that dictionary's own URL for the word.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        click(R.id.btn_search);
        assertEquals(WebDictionary.getDictionaryUrl(10, "run"), shadowOf(web).getLastLoadedUrl());
        search.onBackPressed();
        // Back from a web page goes straight to home.
        assertEquals(View.VISIBLE, visibility(R.id.homeView));
    }

    @Test
    public void changedicRerunsTheSearchOnTheNewDictionary() throws Exception {
        type("look");
        waitForRows(1);
        // Switching dictionaries reruns the current keyword, so one English-Korean row becomes
        // five idiom rows.
        pickDictionary(4);
        waitForRows(5);
        assertEquals("look after", row(0));
    }

    @Test
    public void backStepsFromEntryToListToHome() throws Exception {
        type("dog");
        waitForRows(1);
        click(R.id.btn_search);
        // Back steps from entry to list, then to home with an empty keyword, and a final Back
        // finishes MainActivity.
        search.onBackPressed();
        assertEquals(View.VISIBLE, list().getVisibility());
        search.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.homeView));
        assertEquals("", text(R.id.tfKeyword));
        search.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingTheCurrentTabAgainReturnsHome() throws Exception {
        type("dog");
        waitForRows(1);
        // Tapping the already-selected first tab resets the search to home.
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.homeView));
        assertEquals("", text(R.id.tfKeyword));
    }

    @Test
    public void dictionaryRules() {
        DBDictionary ek = WordManager.instance().getEKDictionary();
        // The second argument caps the rows, so three come back even if more words start with d.
        Cursor c = ek.getPrefixWords("d", 3);
        assertEquals(3, c.getCount());
        c.close();
        // A lone % with the flag true finds no rows, so it does not act as a match-all pattern; a
        // Korean prefix with false also finds none.
        c = ek.getPrefixWords("%", 20, true);
        assertEquals(0, c.getCount());
        c.close();
        c = ek.getPrefixWords("보다", 20, false);
        assertEquals(0, c.getCount());
        c.close();
        // Lookup by spelling ignores case here: Apple finds entry 1, apple. Unknown spellings and
        // ids give null.
        assertEquals(1, ek.getWordBySpell("Apple").id);
        assertEquals("apple", ek.getWordById(1).spell);
        assertNull(ek.getWordBySpell("zzq"));
        assertNull(ek.getWordById(99999));

        File file = main.getDatabasePath("engkor");
        // Deleting the stored file and constructing the dictionary again makes it copy the bundled
        // asset back, with the same entry 1.
        assertTrue(file.delete());
        DBDictionary copied = new DBDictionary(main, "engkor", 4, "databases/engkor.sqlite");
        assertTrue(file.exists());
        assertEquals("apple", copied.getWordById(1).spell);
    }
}
