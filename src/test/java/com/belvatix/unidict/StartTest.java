/*
 * Checks that the app opens on the search tab, whose activity has the main activity as its parent,
 * with the home view shown, and that picking dictionary 6 updates WordManager and the dictionary
 * name label.
 */
package com.belvatix.unidict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void startsOnTheSearchTabAndSwitchesDictionary() {
        assertSame(main, search.getParent());
        assertEquals(View.VISIBLE, view(R.id.homeView).getVisibility());
        pickDictionary(6);
        assertEquals(6, WordManager.instance().dictionary);
        assertEquals("WordNet / 2.4.2", ((TextView) view(R.id.tvDicName)).getText().toString());
    }
}
