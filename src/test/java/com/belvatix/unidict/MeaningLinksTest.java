/*
 * Checks the word links in meanings. Tapping an English word opens a popup with its entry, folder
 * check box, dictionary radio buttons, close button and a swipeable footer. In WordNet mode a tap
 * searches the word in the tab itself instead. Taps go through real text layout so they land on
 * spans as a finger would. The last test covers WordHistory's back steps directly.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.unidict.misc.WordHistory;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import java.time.Duration;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics give real text measurements, which tapWord needs to place its touch on a word.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeaningLinksTest extends AppHarness {
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter to
        // the views under test.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches the middle of the word's first letters, as a finger would. */
    static void tapWord(TextView tv, String word) {
        // Advances the clock 100 ms so delayed main-thread work runs before the text layout is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Aiming at the second letter keeps the touch inside the span rather than on its edge; the
        // first occurrence of the word is used.
        int offset = tv.getText().toString().indexOf(word) + 1;
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + tv.getTotalPaddingLeft();
        // Takes the vertical middle of the word's line and adds top padding to go from layout to
        // view coordinates.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
        touch(tv, MotionEvent.ACTION_DOWN, x, y);
        // DicLinkMovementMethod acts on finger-up, so the down event alone would do nothing.
        touch(tv, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    View popup() {
        // The latest dialog's footer leads to its root view, which holds all of the popup's views.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wordview_footer).getRootView();
    }

    @Test
    public void tappingAnEnglishWordInAMeaningOpensItsPopup() throws Exception {
        searchFor("apple");
        tapWord((TextView) view(R.id.tv_mean), "tree");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("tree", text(popup(), R.id.tv_spell));
        assertTrue(text(popup(), R.id.tv_mean).contains("나무"));
        popup().findViewById(R.id.checkbox).performClick();
        // addHistory hands back the history entry, and its checked flag shows that the popup's
        // check box reached history.
        assertTrue(history().addHistory(new Word("tree")).checked);
        assertTrue(inFolder("tree"));
        // Reopening the same word must show it as already checked.
        tapWord((TextView) view(R.id.tv_mean), "tree");
        assertTrue(((CheckBox) popup().findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.GONE, popup().findViewById(R.id.wordview_footer_notfound).getVisibility());
        searchFor("out");
        // A tap on "adv" is expected to open a popup whose not-found footer shows, while the tab's
        // meaning stays visible.
        tapWord((TextView) view(R.id.tv_mean), "adv");
        assertEquals(View.VISIBLE, popup().findViewById(R.id.wordview_footer_notfound).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.wordview_mean).getVisibility());

        // Meaning search with a Korean keyword, expecting row 1 to start with "take / " and its
        // meaning to contain a care link.
        pickDictionary(3);
        searchFor("조심하다");
        waitForRows(2);
        assertTrue(row(1).startsWith("take / "));
        list().performItemClick(null, 1, list().getAdapter().getItemId(1));
        tapWord((TextView) view(R.id.tv_mean), "care");
        popup().findViewById(R.id.checkbox).performClick();
        assertTrue(history().addHistory(new Word("care")).checked);
    }

    @Test
    public void popupIdiomRadioAndCloseButton() {
        searchFor("apple");
        tapWord((TextView) view(R.id.tv_mean), "tree");
        View popup = popup();
        popup.findViewById(R.id.btn_embed_idiom).performClick();
        // The idiom dictionary has no tree entry, so the meaning becomes empty; switching back to
        // English-Korean restores it.
        assertEquals("", text(popup, R.id.tv_mean));
        popup.findViewById(R.id.btn_embed_ek).performClick();
        assertTrue(text(popup, R.id.tv_mean).contains("나무"));
        popup.findViewById(R.id.btnClose).performClick();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void swipingThePopupFooterWalksItsHistory() {
        searchFor("drink");
        tapWord((TextView) view(R.id.tv_mean), "water");
        tapWord((TextView) popup().findViewById(R.id.tv_mean), "drink");
        assertEquals("drink", text(popup(), R.id.tv_spell));
        View footer = popup().findViewById(R.id.wordview_footer);
        // Moving 80 pixels to the right between down and up is a swipe that returns to the word
        // shown before.
        touch(footer, MotionEvent.ACTION_DOWN, 10, 2);
        touch(footer, MotionEvent.ACTION_UP, 90, 10);
        assertEquals("water", text(popup(), R.id.tv_spell));
    }

    @Test
    public void wordNetLinksSearchTheWordAndBackReturns() {
        pickDictionary(6);
        searchFor("apple");
        tapWord((TextView) view(R.id.tv_mean), "fruit");
        // With code 6, a link searches the tab itself instead of opening a popup, and Back
        // restores the previous entry.
        assertEquals("fruit", ((TextView) view(R.id.tv_spell)).getText().toString());
        search.onBackPressed();
        idle();
        assertEquals("apple", ((TextView) view(R.id.tv_spell)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.embed_dic_view).getVisibility());
    }

    @Test
    public void wordHistoryStepsBackToThePreviousWordOnly() {
        EditText field = new EditText(search);
        WordHistory history = new WordHistory();
        history.resetWithFirstWord("a");
        // A history holding one word cannot go back.
        assertNull(history.processBack(field));
        history.add("b");
        history.add("c");
        assertEquals("b", history.processBack(field).spell);
        assertEquals("b", field.getText().toString());
        assertEquals("a", history.processBack(field).spell);
        assertNull(history.processBack(field));
        history.resetWithFirstWord("x");
        assertNull(history.processBack(field));
        // Failed back steps leave the field as the last successful step set it.
        assertEquals("a", field.getText().toString());
    }
}
