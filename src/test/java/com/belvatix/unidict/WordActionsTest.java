/*
 * Exercises the actions on a shown word: star, edit, remove and delete, speech, and the option
 * menu's copy, move and web link. Each result is checked in the history store and the copy folder
 * through the harness. The last test calls the history API directly. It shows that addHistory
 * returns the existing row for a repeated spelling, and that autoCopyFolder returns false for an
 * unstarred word, true for a starred word's first copy, and false after that.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

public class WordActionsTest extends AppHarness {
    /**
     * Opens the word's option dialog and clicks the item at the given index. The tests use 0 for
     * copy, 1 for move, 2 for delete and 3 for the web page.
     */
    void chooseOption(int which) {
        click(R.id.btn_word_option);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    @Test
    public void starMarksTheWordAndCopiesItIntoTheCopyFolder() {
        searchFor("apple");
        click(R.id.checkbox);
        // addHistory on a stored spelling returns that row, so it serves here as a lookup.
        assertTrue(history().addHistory(new Word("apple")).checked);
        assertTrue(inFolder("apple"));
    }

    @Test
    public void editDialogStoresTheNewMeaningInHistory() {
        searchFor("apple");
        click(R.id.btn_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etMean)).setText("my apple");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("my apple", history().addHistory(new Word("apple")).mean);
        // The shown meaning is refreshed as well as the stored one.
        assertEquals("my apple", ((TextView) view(R.id.tv_mean)).getText().toString());
    }

    @Test
    public void removeAndDeleteDropTheWordAndReturnHome() {
        searchFor("apple");
        long id = history().addHistory(new Word("apple")).id;
        click(R.id.btn_remove);
        assertEquals(View.VISIBLE, view(R.id.homeView).getVisibility());
        // A different id means the old row was removed and addHistory had to create a new one.
        assertNotEquals(id, history().addHistory(new Word("apple")).id);

        searchFor("dog");
        id = history().addHistory(new Word("dog")).id;
        // Option 2 deletes the word and, like remove, ends on the home view.
        chooseOption(2);
        assertEquals(View.VISIBLE, view(R.id.homeView).getVisibility());
        assertNotEquals(id, history().addHistory(new Word("dog")).id);
    }

    @Test
    public void soundButtonsSpeakSpellingAndMeaning() {
        // The shadow reports no language until one is registered, and the test fires onInit with
        // SUCCESS itself so the app can go on to speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(WordManager.instance().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        searchFor("apple");
        click(R.id.btn_sound);
        assertEquals("apple", shadowOf(WordManager.instance().tts).getLastSpokenText());
        click(R.id.btn_sound_mean);
        // Checked with contains because the spoken meaning text can hold more than this one word.
        assertTrue(shadowOf(WordManager.instance().tts).getLastSpokenText().contains("사과"));
    }

    @Test
    public void optionsCopyOrMoveIntoThePickedFolderOrOpenTheWebPage() {
        searchFor("apple");
        chooseOption(0);
        // Copy opens a second dialog listing folders, and item 0 picks the first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(inFolder("apple"));

        searchFor("dog");
        long id = history().addHistory(new Word("dog")).id;
        chooseOption(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(inFolder("dog"));
        // Move also takes the word out of history, so its row id changes.
        assertNotEquals(id, history().addHistory(new Word("dog")).id);

        chooseOption(3);
        // Option 3 starts a view intent whose data is the word site's URL.
        assertEquals("https://wordsite.example/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void historyKeepsOneRowASpellingAndCopiesOnlyStarredWordsOnce() {
        Word first = history().addHistory(new Word("cat"));
        assertEquals(first.id, history().addHistory(new Word("cat")).id);
        // Not starred yet, so nothing is copied.
        assertFalse(history().autoCopyFolder(first, true));
        history().setChecked(first.id, true);
        Word starred = history().addHistory(new Word("cat"));
        assertTrue(starred.checked);
        // Once the word is starred, the first copy succeeds and the repeat returns false.
        assertTrue(history().autoCopyFolder(starred, false));
        assertFalse(history().autoCopyFolder(starred, true));
        assertTrue(inFolder("cat"));
    }
}
