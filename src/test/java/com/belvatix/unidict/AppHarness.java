/*
 * Base for Robolectric tests that start MainActivity fully, take its embedded search activity, and
 * drive that activity with helpers that click, type and read list rows. Each acting helper idles
 * the main looper afterwards, so queued UI work runs before assertions. waitFor also polls for
 * results that arrive from background threads.
 */
package com.belvatix.unidict;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app as a user does, through MainActivity, and hands its search tab to the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    MainActivity main;
    SearchActivity search;

    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search tab runs as a child activity registered under the id "search".
        search = (SearchActivity) main.getLocalActivityManager().getActivity("search");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for background work such as searches. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times with 10 ms sleeps, about 4 seconds, and then returns quietly; a
        // condition that is still false shows up as a failing assertion afterwards.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    HistoryList history() {
        return WordManager.instance().getHistoryList();
    }

    boolean inFolder(String spell) {
        // Checks only the first folder.
        return WordManager.instance().getWordContainerManager().getWordContainerAt(0).contains(spell);
    }

    <T extends View> T view(int id) {
        return search.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    void pickDictionary(int code) {
        // Dictionary buttons are found by using the dictionary code as a view id, so
        // pickDictionary(4) clicks the button for code 4.
        main.findViewById(code).performClick();
        idle();
    }

    void type(String text) {
        ((EditText) view(R.id.tfKeyword)).setText(text);
        idle();
    }

    /** Types the keyword and presses the search button. */
    void searchFor(String text) {
        type(text);
        click(R.id.btn_search);
    }

    ListView list() {
        return search.getListView();
    }

    void waitForRows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter() != null && list().getAdapter().getCount() == count;
            }
        });
    }

    String row(int position) {
        // Builds a fresh row view from the adapter and reads it as a TextView, so row views must
        // be TextViews.
        return ((android.widget.TextView) list().getAdapter().getView(position, null, list())).getText().toString();
    }
}
