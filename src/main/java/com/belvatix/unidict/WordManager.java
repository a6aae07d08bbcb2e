/*
 * Holds one process-wide set of shared objects: the selected dictionary code and tab, four bundled
 * SQLite dictionaries, history and folders on one private database, the web-dictionary order in
 * preferences, and a text-to-speech engine. load must run before the getters return anything but
 * null. Meaning lookups pick one of the four dictionaries from a dictionary code. Web codes 10
 * through 20 are told apart from embedded ones by range alone.
 */
package com.belvatix.unidict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's shared state: the current dictionary and tab, the dictionaries, history and folders.
 * MainActivity loads it.
 */
public class WordManager {
    /**
     * Created lazily by instance() and kept for the life of the process, so each later load reuses
     * it.
     */
    private static WordManager instance;

    public static WordManager instance() {
        if (instance == null)
            instance = new WordManager();
        return instance;
    }

    /** Dictionary codes: 1 ek, 2 ke, 3 meaning search, 4 idiom, 6 ee, 10..20 web. */
    public int dictionary = 1;
    public int currentTabIndex;
    public boolean adRemovalPurchased;
    public DictManager dictManager;
    MainActivity mainActivity;
    TextToSpeech tts;
    /**
     * Set only by the engine's init callback; it stays false until init succeeds with US English
     * usable, and playEnglishSound checks it.
     */
    private boolean ttsReady;

    private Context context;
    private DBDictionary ekDic;
    private DBDictionary keDic;
    private DBDictionary idiomDic;
    private DBDictionary eeDic;
    private HistoryList historyList;
    private WordContainerManager wordContainerManager;

    /**
     * Opens everything for the application of the given context; a second call for the same
     * application keeps what is open.
     */
    public void load(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Repeated loads from new activities of the same application return here and keep the open
        // databases. A different application context reopens everything and resets the dictionary
        // to 1 and the tab to 0.
        if (app == context)
            return;
        context = app;
        dictionary = 1;
        currentTabIndex = 0;
        ekDic = new DBDictionary(app, "engkor", 4, "databases/engkor.sqlite");
        keDic = new DBDictionary(app, "koreng", 1, "databases/korengl.sqlite");
        idiomDic = new DBDictionary(app, "idiom", 1, "databases/idiom.sqlite");
        eeDic = new DBDictionary(app, "wordnet", 1, "databases/wordnet.sqlite");
        // History and folders share this one database handle.
        SQLiteDatabase db = app.openOrCreateDatabase("unidict.db", Context.MODE_PRIVATE, null);
        historyList = new HistoryList(db);
        wordContainerManager = new WordContainerManager(db);
        dictManager = new DictManager(app.getSharedPreferences("unidict", Context.MODE_PRIVATE));
        ttsReady = false;
        tts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // setLanguage returns a negative code when US English is missing or unsupported,
                // so speech is enabled only by a successful init with a usable language.
                ttsReady = status == TextToSpeech.SUCCESS && tts.setLanguage(Locale.US) >= 0;
            }
        });
    }

    public boolean isLoaded() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    public void updateDictionaryTab() {
        // Does nothing until an activity has been assigned.
        if (mainActivity != null)
            mainActivity.buildDictionaryBar();
    }

    public DBDictionary getEKDictionary() {
        return ekDic;
    }

    public DBDictionary getKEDictionary() {
        return keDic;
    }

    public DBDictionary getIdiomDictionary() {
        return idiomDic;
    }

    public DBDictionary getEEDictionary() {
        return eeDic;
    }

    public HistoryList getHistoryList() {
        return historyList;
    }

    public WordContainerManager getWordContainerManager() {
        return wordContainerManager;
    }

    public void sendMessage(Context context, String command, String param) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.belvatix.wordBook.appMessage")
                        .putExtra("command", command)
                        .putExtra("param", param));
    }

    /**
     * Speaks the text in US English once the engine is ready; before that nothing is spoken.
     */
    public void playEnglishSound(String text) {
        // Calls made before init finishes, or after a failed init, are dropped without notice;
        // QUEUE_FLUSH cuts off any speech already in progress.
        if (ttsReady)
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "unidict");
    }

    /**
     * The meaning an embedded dictionary shows: the given one, else the entry's own.
     */
    public String getEmbedDicMean(int code, String spell, String mean) {
        // A non-empty meaning passed in wins, and no lookup happens.
        if (mean != null && !mean.isEmpty())
            return mean;
        // Code 2 reads the Korean-English dictionary, 4 the idiom one and 6 WordNet. Any other
        // code, such as 1, 3 or a web code, falls back to English-Korean, so code 3 with spell
        // "tree" looks tree up in ekDic.
        DBDictionary dic = code == 2 ? keDic : code == 4 ? idiomDic : code == 6 ? eeDic : ekDic;
        Word word = dic.getWordBySpell(spell);
        // A spelling missing from the chosen dictionary yields an empty string, not null.
        return word == null ? "" : word.mean;
    }

    public boolean isWebDictionary(int code) {
        // Both bounds are inclusive: 10 and 20 are web, while 9 and 21 count as embedded.
        return code >= 10 && code <= 20;
    }

    public boolean isEmbedDictionary(int code) {
        return !isWebDictionary(code);
    }

    /**
     * The order and on/off state of the web dictionaries 10..20, kept in preferences as
     * "id:1,id:0,...".
     */
    public static class DictManager {
        private final SharedPreferences prefs;

        DictManager(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public ArrayList<WebDictionary> getOrders() {
            ArrayList<WebDictionary> list = new ArrayList<WebDictionary>();
            // An empty string, including when nothing has been saved yet, gives the default order
            // 10, 11 … 20, which is eleven entries.
            String saved = prefs.getString("webDictOrders", "");
            if (saved.isEmpty()) {
                for (int id = 10; id <= 20; id++)
                    list.add(new WebDictionary(id));
                return list;
            }
            for (String item : saved.split(",")) {
                String[] pair = item.split(":");
                // Each item is id:flag, and only a flag of exactly "1" means on, so "12:0" gives
                // dictionary 12 turned off.
                list.add(new WebDictionary(Integer.parseInt(pair[0]), pair[1].equals("1")));
            }
            return list;
        }

        public void setOrders(ArrayList<WebDictionary> list) {
            StringBuilder sb = new StringBuilder();
            for (WebDictionary dic : list) {
                if (sb.length() > 0)
                    sb.append(',');
                // Flags are written as 1 or 0, so [10 on, 12 off] becomes "10:1,12:0", the form
                // getOrders reads back.
                sb.append(dic.id).append(':').append(dic.active ? 1 : 0);
            }
            // apply() writes to disk asynchronously, but a later getOrders on the same preferences
            // sees the new value at once.
            prefs.edit().putString("webDictOrders", sb.toString()).apply();
        }
    }
}
