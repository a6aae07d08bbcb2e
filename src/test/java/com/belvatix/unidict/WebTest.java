/*
 * Drives the web dictionary screen under Robolectric. A test searches a word through the harness
 * and presses a button that starts WebNewActivity, then builds that activity from the recorded
 * intent and checks which URL its WebViews last loaded. The tests cover the keyword box and both
 * ways of submitting it, the translate button, the tab switch, and adding a site through
 * WebDictEditActivity and its result. They also cover turning a web dictionary off from the
 * settings popup, and the fallbacks of getWebURL and urlFilter.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import lib.kingja.switchbutton.SwitchMultiButton;

public class WebTest extends AppHarness {
    /**
     * Robolectric records started activities instead of launching them. Each call takes the oldest
     * unread intent off that record, or gives null when none is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the web dictionary screen with the web button of the shown word "apple". */
    WebNewActivity openWebScreen() {
        searchFor("apple");
        click(R.id.btnWebDic);
        // startActivity only records the intent, so the screen is built by hand from it; setup
        // runs create, start and resume.
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class, nextStarted()).setup().get();
        idle();
        return web;
    }

    static String lastUrl(android.webkit.WebView view) {
        // The shadow keeps the last URL passed to loadUrl, which is how these tests see what each
        // view would show.
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void spinnerSiteShowsTheKeywordAndEnterSearchesANewOne() {
        WebNewActivity web = openWebScreen();
        // The first view opens on dictionary 10 with the word carried over from the search screen.
        assertEquals(WebDictionary.getDictionaryUrl(10, "apple"), lastUrl(web.mWebView1));
        EditText keyword = web.findViewById(R.id.tfKeyword);
        keyword.setText("run");
        // Enter arrives as a key event and the IME search action through onEditorAction; both must
        // reload the same view with the new keyword.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(WebDictionary.getDictionaryUrl(10, "run"), lastUrl(web.mWebView1));
        keyword.setText("open");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(WebDictionary.getDictionaryUrl(10, "open"), lastUrl(web.mWebView1));
        web.findViewById(R.id.btnBack).performClick();
        // The back button closes the web screen itself.
        assertTrue(web.isFinishing());
    }

    @Test
    public void transOpensGoogleTranslateAndHidesTheSpinner() {
        searchFor("apple");
        // The handler is called directly with a null View, and the test relies on it not reading
        // that argument.
        search.webTransClick(null);
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class, nextStarted()).setup().get();
        idle();
        // The word goes in as text with English as source and Korean as target, and the site
        // spinner is hidden on this screen.
        assertEquals("https://translate.google.com/?sl=en&tl=ko&text=apple", lastUrl(web.mWebView1));
        assertEquals(View.GONE, web.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void switchTabShowsItsOwnViewOnItsDictionary() {
        WebNewActivity web = openWebScreen();
        ((SwitchMultiButton) web.findViewById(R.id.switchButton)).getChildAt(2).performClick();
        // Clicking the third tab (index 2) selects dictionary 18, shows the third WebView, hides
        // the first and loads the same word there.
        assertEquals(18, web.dictionaryType);
        assertEquals(View.VISIBLE, web.mWebView3.getVisibility());
        assertEquals(View.GONE, web.mWebView1.getVisibility());
        assertEquals(WebDictionary.getDictionaryUrl(18, "apple"), lastUrl(web.mWebView3));
    }

    @Test
    public void editScreenAddsASiteThatTheSpinnerOffers() {
        WebNewActivity web = openWebScreen();
        Spinner spinner = web.findViewById(R.id.spinner);
        // Counted first so the check holds however many sites are already stored.
        int sites = spinner.getCount();
        web.findViewById(R.id.btnOption).performClick();
        // The same intent is needed later to hand the edit screen's result back to the web screen.
        Intent editIntent = nextStarted();
        WebDictEditActivity edit = Robolectric.buildActivity(WebDictEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.etTitle)).setText("Test site");
        ((EditText) edit.findViewById(R.id.etUrl)).setText("https://site.test/");
        ((EditText) edit.findViewById(R.id.etQuery)).setText("?q=");
        edit.findViewById(R.id.btnAdd).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not pass results between activities, so the OK is delivered to the web
        // screen by hand, and the spinner must then list the new site.
        shadowOf(web).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals(sites + 1, spinner.getCount());
        // Entries are numbered from 1, so with 3 stored sites the new one sits at index 3 and
        // reads "4. Test site".
        assertEquals(sites + 1 + ". Test site", spinner.getAdapter().getItem(sites));
    }

    @Test
    public void settingsPopupTurnsAWebDictionaryOffAndTheBarDropsIt() {
        search.onSettings(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> found = new ArrayList<View>();
        // Finds the dialog row by the displayed name of dictionary 12, and clicking it turns that
        // dictionary off before OK is pressed.
        dialog.getWindow().getDecorView().findViewsWithText(found, WebDictionary.getDictionaryName(12),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The main view's web dictionary buttons use the dictionary number as their view id, so 12
        // is gone while 13 stays. The entry at order position 2 is kept but marked inactive.
        assertNull(main.findViewById(12));
        assertTrue(main.findViewById(13) != null);
        assertFalse(WordManager.instance().dictManager.getOrders().get(2).active);
    }

    @Test
    public void webScreenRules() throws Exception {
        // Plain bytes under the web dictionary store's file name cannot be deserialized, and the
        // Realm stub throws RealmMigrationNeededException on such a file. This checks that the
        // screen still comes up with sites.
        java.nio.file.Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "webdict.realm").toPath(),
                "old schema".getBytes());
        WebNewActivity web = openWebScreen();
        assertTrue(((Spinner) web.findViewById(R.id.spinner)).getCount() > 0);
        ((Spinner) web.findViewById(R.id.spinner)).setAdapter(null);
        // With no adapter there is no selected site, so getWebURL falls back to a blank page.
        assertEquals("about:blank", web.getWebURL("apple"));
        // urlFilter turns the space into a hyphen for the Cambridge address but leaves another
        // host's URL as given.
        assertEquals("https://dictionary.cambridge.org/dictionary/english/open-market",
                web.urlFilter("https://dictionary.cambridge.org/dictionary/english/open market"));
        assertEquals("https://site.test/open market", web.urlFilter("https://site.test/open market"));
    }
}
