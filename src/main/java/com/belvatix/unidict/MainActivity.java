/*
 * Sets up the main screen: it loads the shared WordManager, registers itself there, adds the
 * search tab and fills the dictionary bar. This screen and the others share state through
 * WordManager: the current tab index, the chosen dictionary code, and messages sent with
 * sendMessage. The bar shows the fixed embedded dictionaries first, then the web ones.
 */
package com.belvatix.unidict;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * The launcher: loads WordManager, hosts the search tab and shows the dictionary bar.
 */
public class MainActivity extends TabActivity {
    /**
     * EMBED_CODES and EMBED_NAMES are parallel arrays: entry i of each describes the same button,
     * so both must keep the same length. The codes also become the buttons' view ids.
     */
    static final int[] EMBED_CODES = { 1, 2, 3, 4, 6 };
    static final String[] EMBED_NAMES = { "영한", "한영", "뜻 검색", "숙어", "영영" };

    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // WordManager is loaded here, before the tab and the bar that read from it are built.
        WordManager.instance().load(this);
        WordManager.instance().mainActivity = this;

        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("search").setIndicator("검색")
                .setContent(new Intent(this, SearchActivity.class)));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Copies the shown tab's index into WordManager on every change.
                WordManager.instance().currentTabIndex = tabHost.getCurrentTab();
            }
        });
        // The listeners are attached after the tab exists; with the single search tab added above,
        // the loop runs once.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            final int index = i;
            // A tap on the tab already shown asks it to go back to its start.
            tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabHost.getCurrentTab() == index)
                        WordManager.instance().sendMessage(MainActivity.this, "retabclick", null);
                    else
                        tabHost.setCurrentTab(index);
                }
            });
        }
        buildDictionaryBar();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only while it still points here, so a newer MainActivity
        // that has already registered stays registered.
        if (WordManager.instance().mainActivity == this)
            WordManager.instance().mainActivity = null;
        super.onDestroy();
    }

    /**
     * One button for each embedded dictionary, then the active web dictionaries in the user's
     * order. A pick becomes WordManager.dictionary and is announced as "changedic".
     */
    void buildDictionaryBar() {
        RadioGroup bar = (RadioGroup)findViewById(R.id.dictionaryBar);
        // Clearing first means a repeated call rebuilds the bar instead of adding duplicate
        // buttons.
        bar.removeAllViews();
        for (int i = 0; i < EMBED_CODES.length; i++)
            addDictionaryButton(bar, EMBED_CODES[i], EMBED_NAMES[i]);
        // Inactive web dictionaries get no button, and the active ones follow the order from
        // getOrders.
        for (WebDictionary dic : WordManager.instance().dictManager.getOrders())
            if (dic.active)
                addDictionaryButton(bar, dic.id, dic.getName());
    }

    private void addDictionaryButton(RadioGroup bar, final int code, String name) {
        RadioButton button = new RadioButton(this);
        // The code doubles as the view id, and that id is what bar.check uses to select the
        // button.
        button.setId(code);
        button.setText(name);
        bar.addView(button);
        // The current dictionary's button is checked as it is added; if no code matches, no button
        // is checked.
        if (code == WordManager.instance().dictionary)
            bar.check(code);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordManager.instance().dictionary = code;
                WordManager.instance().sendMessage(MainActivity.this, "changedic", null);
            }
        });
    }
}
