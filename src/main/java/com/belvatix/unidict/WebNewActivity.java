/*
 * Shows web dictionary pages for a search keyword in five stacked web views, with a spinner of
 * user-defined sites read from a Realm database and a five-tab switch of built-in dictionaries.
 * onCreate opens the Realm, then initUI binds the views and listeners, then init reads the keyword
 * from the text field or the launching intent, fills addUrl, records the word in history and loads
 * view 1. View 1 serves both the spinner sites and the translate mode, while the switch listeners
 * in this package read addUrl, dictionaryType and the web view fields directly. Returning OK from
 * the edit screen relabels the spinner and runs init again.
 */
package com.belvatix.unidict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;

import lib.kingja.switchbutton.SwitchMultiButton;

public class WebNewActivity extends Activity implements View.OnClickListener {
    /**
     * Set by init and cleared by the first page to finish in any web view, so only that one load
     * clears its view's back history.
     */
    private boolean mIsClearHistory;
    private EditText tfKeyword;
    private Spinner spinner;
    WebView mWebView1;
    WebView mWebView2, mWebView3, mWebView4, mWebView5;
    /**
     * Search URLs for dictionaries 16 to 20 built from keyword in init; index p feeds segment p of
     * the switch.
     */
    String[] addUrl = new String[5];
    int dictionaryType;
    /**
     * Last keyword searched; the spinner listener appends it to each site URL it loads.
     */
    String keyword = "";
    ArrayList<String> items = new ArrayList<>();
    String webURL = "";
    private Boolean transMode = false;
    WordManager manager;
    Realm mRealm;
    public static RealmConfiguration realmConfiguration;
    ProgressBar progressBar;
    /**
     * Live query over every stored WebDict; spinner positions index into it.
     */
    RealmResults<WebDict> results;
    private DBDictionary ekDic;
    private DBDictionary keDic;
    private DBDictionary idiomDic;
    private DBDictionary eeDic;

    /**
     * In translate mode the keyword is percent-encoded into a fixed translate URL. Otherwise it is
     * appended as is to the selected site's URL and query string, so url "a/" with query "?q=" and
     * "cat" gives "a/?q=cat".
     */
    protected String getWebURL(String keyWord) {
        if (transMode) {
            webURL = "https://translate.google.com/?sl=en&tl=ko&text=" + Uri.encode(keyWord);
        }
        else
        {
            // 잘못된 선택 처리, 취소등
            if (spinner.getSelectedItemPosition() < 0 || spinner.getSelectedItemPosition() >= results.size()) {
                // An empty spinner reports position -1, which lands here, as does any position
                // past the end of results.
                webURL = "about:blank";
                return webURL;
            }

            webURL = results.get(spinner.getSelectedItemPosition()).getUrl() +
                    results.get(spinner.getSelectedItemPosition()).getQueryString() +
                    keyWord;


        }
        return webURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("test", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The four dictionaries come from the shared WordManager; getCurrentDictionary picks among
        // them for history lookups.
        manager = WordManager.instance();
        this.ekDic = WordManager.instance().getEKDictionary();
        this.keDic = WordManager.instance().getKEDictionary();
        this.idiomDic = WordManager.instance().getIdiomDictionary();
        this.eeDic = WordManager.instance().getEEDictionary();

        // Realm.init must run before getCustomRealmInstance, and initUI before init, because init
        // reads tfKeyword, spinner and mWebView1.
        Realm.init(this);
        mRealm = getCustomRealmInstance();
        initUI();
        init();
    }

    private void initUI(){

        // Spinner positions index straight into results. The items labels are built from it here,
        // and again in onActivityResult after the edit screen.
        results = mRealm.where(WebDict.class).findAll();

        Log.i("test2","initUI ");
        tfKeyword = (EditText) findViewById(R.id.tfKeyword);
        tfKeyword.setPrivateImeOptions("defaultInputmode=english");
        tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the IME search action, or a hardware Enter or Search key. keyEvent is
                // null for IME actions, hence the null check; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    search();
                    hideKeyboard(tfKeyword);
                    return true;
                }
                return false;
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progress);

        mWebView1 = (WebView) findViewById(R.id.webview1);
        mWebView1.setWebViewClient(new WebClient());
        mWebView1.getSettings().setJavaScriptEnabled(true);
        mWebView1.getSettings().setSupportZoom(true);
        mWebView1.getSettings().setUseWideViewPort(true);
        mWebView1.setInitialScale(1);
        mWebView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Every web view gets its own chrome client, but all of them drive the same progressBar.
        mWebView1.setWebChromeClient(new ProgressChromeClient(this));

        mWebView2 = (WebView) findViewById(R.id.webview2);
        mWebView3 = (WebView) findViewById(R.id.webview3);
        mWebView4 = (WebView) findViewById(R.id.webview4);
        mWebView5 = (WebView) findViewById(R.id.webview5);
        for (WebView v : new WebView[] { mWebView2, mWebView3, mWebView4, mWebView5 }) {
            v.setWebViewClient(new WebClient());
            v.getSettings().setJavaScriptEnabled(true);
            v.getSettings().setSupportZoom(true);
            v.getSettings().setUseWideViewPort(true);
            v.setInitialScale(1);
            v.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            v.setWebChromeClient(new ProgressChromeClient(this));
        }

        // Tabs 0..4 show web dictionaries 16..20, each in its own view.
        String[] tabs = new String[5];
        // Dictionary ids 16 to 20 take labels webDicts[6] to webDicts[10].
        for (int i = 0; i < 5; i++)
            tabs[i] = WebDictionary.getDictionaryName(16 + i);
        SwitchMultiButton switchButton = (SwitchMultiButton) findViewById(R.id.switchButton);
        switchButton.setText(tabs);
        switchButton.setOnSwitchListener(new SiteSwitchListener(this));

        // The adapter keeps this same list object, so onActivityResult can clear and refill it in
        // place and then call notifyDataSetChanged.
        items = new ArrayList<String>();
        for (int i = 0; i < results.size(); i++) {
            String s = String.valueOf(i + 1) + ". " + results.get(i).getTitle();
            items.add(s);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, items);

        adapter.setDropDownViewResource(R.layout.item_dropdown_website);

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        // Choosing a site rebuilds webURL from that site and the current keyword, then loads it
        // into view 1 without checking transMode.
        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // 드롭다운 선택된 웹사이트로 변경하기
                webURL = results.get(i).getUrl() + results.get(i).getQueryString() + keyword;

                // 웹 사이트 변경하기
                mWebView1.loadUrl(urlFilter(webURL));

                // Only view 1 is made visible here; the others keep whatever visibility the switch
                // last gave them.
                mWebView1.setVisibility(View.VISIBLE);
                Log.i("test" , i + " : webURL = " + webURL);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void init() {
        Log.i("test", "WebNewActivity init");
        mIsClearHistory = true;
        transMode = false;

        Intent intent = getIntent();


        // Priority goes to the trans extra, then the query extra, then nothing; within each
        // branch, text already in tfKeyword wins over the extra, so a re-run of init after the
        // edit screen keeps the typed word.
        if (intent.getStringExtra("trans") != null && !intent.getStringExtra("trans").isEmpty()) {
            transMode = true;
            if (tfKeyword != null && tfKeyword.getText().length() > 0) {
                keyword = tfKeyword.getText().toString().trim();
            } else {
                keyword = intent.getStringExtra("trans");
            }
        }
        else if (intent.getStringExtra("query") != null && !intent.getStringExtra("query").isEmpty()) {
            if (tfKeyword != null && tfKeyword.getText().length() > 0) {
                keyword = tfKeyword.getText().toString().trim();
            } else {
                keyword = intent.getStringExtra("query");
            }
        }
        else {
            if (tfKeyword != null && tfKeyword.getText().length() > 0) {
                keyword = tfKeyword.getText().toString().trim();
            } else {
                keyword = "";
            }
        }

        // Built on every init; with an empty keyword each entry is just the dictionary's base URL.
        for (int i = 0; i < 5; i++)
            addUrl[i] = WebDictionary.getDictionaryUrl(16 + i, keyword);

        // History, field text and keyboard change only for a non-empty keyword.
        if (!keyword.isEmpty()) {
            tfKeyword.setText(keyword);
            tfKeyword.setSelection(keyword.length());
            addHistory(keyword);
            hideKeyboard(tfKeyword);
        }

        // Resets webURL before loading view 1, so it matches the mode and keyword chosen above.
        webURL = getWebURL(keyword);

        mWebView1.loadUrl(urlFilter(webURL));

        Log.i("test2" , "init (transMode=" + transMode + ") keyword = " + keyword);

        // The translate URL ignores the spinner selection, so the spinner is hidden in that mode.
        if (transMode)
        {
            spinner.setVisibility(View.GONE);
        }
        else
        {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shortens a title that contains "(" to a prefix plus ")": "Title (ko)", length 10, becomes
     * "Titl)", and a title longer than 12 keeps 7 chars. A title with "(" under 4 chars throws at
     * substring.
     */
    private String changeTitle(String oldTitle) {
        String newTitle;

        if (oldTitle.contains("(")) {
            if (oldTitle.length() > 12)
                newTitle = oldTitle.substring(0, 7) + ")";
            else
                newTitle = oldTitle.substring(0, 4) + ")";
        }
        else
            newTitle = oldTitle;

        return newTitle;
    }

    /**
     * searchKeyword skips an empty keyword, but addHistory still runs with it.
     */
    private void search() {
        String kw = tfKeyword.getText().toString().trim();
        searchKeyword(kw);
        addHistory(kw);

        hideKeyboard(tfKeyword);
    }

    /**
     * Always uses tfKeyword's window token to close the soft keyboard.
     */
    void hideKeyboard(EditText et) {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
    }

    public void onSearchKeywordCancel(View view) {
        tfKeyword.setText("");
    }

    /**
     * Looks the spelling up in the current dictionary, treating any exception as not found, and
     * wraps an unknown spelling in a new Word. The word returns unrecorded if manager or its
     * history list is null. Otherwise the history list records it and listeners are notified; if
     * autoCopyFolder copies it, the folder list listeners are notified too.
     */
    public Word addHistory(String spell) {
        Word word;
        try {
            word = getHistoryDictionaryWord(spell);
        } catch (Exception e) {
            e.printStackTrace();
            word = null;
        }

        // word == null 인 경우 사전에 없는 항목이다.
        if (word == null) {
            word = new Word(spell);
        }
        if (manager == null) return word;

        HistoryList historyList = manager.getHistoryList();
        if (historyList == null) return word;

        // Returns the word as kept by the history list, which is the object handed back to the
        // caller.
        Word countedWord = historyList.addHistory(word);
        manager.sendMessage(this, "notiChangeHistory", null);
        // 새로운 단어인경우 주어진 조건이면 자동으로 복제해 줌
        boolean res = manager.getHistoryList().autoCopyFolder(countedWord, false);
        if (res)
            manager.sendMessage(this, "notiChangeFolderList", null);
        return countedWord;
    }

    private DBDictionary getCurrentDictionary() {
        // Codes 1, 2, 4 and 6 pick a dictionary; any other value falls back to ekDic.
        switch (manager.dictionary) {
            case 1: return this.ekDic;
            case 2: return this.keDic;
            case 4: return this.idiomDic;
            case 6: return this.eeDic;
            default: return this.ekDic;
        }
    }

    private Word getHistoryDictionaryWord(String spell) throws Exception {
        DBDictionary dic = getCurrentDictionary();
        return dic.getWordBySpell(spell);
    }

    private void searchKeyword(String kw) {
        Log.i("test2","searchKeyword kw = " + kw);

        // Only a non-empty keyword replaces keyword and reloads view 1; an empty one leaves both
        // unchanged.
        if (false == (kw.isEmpty() || kw == null)) {
            // 검색한 키워드를 보관
            keyword = kw;

            // 웹 사이트 변경하기
            mWebView1.loadUrl(urlFilter(getWebURL(keyword)));

            Log.i("test2", "searchKeyword keyword = " + keyword + " >>> " + webURL);
        }
    }

    /**
     * Matches the site names anywhere in the URL, query included, and turns every space into a
     * hyphen; any other URL comes back unchanged. URLs from getDictionaryUrl already have spaces
     * percent-encoded, so only raw concatenations such as getWebURL's still carry literal spaces.
     */
    String urlFilter(String url) {
        String result = url;
        // macmillandictionary.com에서 띄어쓰기가 들어간 단어를 정확히 가져오려면 띄어쓰기 대신
        // -기호가 들어가야 함.
        // ex) open market => open-market

        if (url.contains("cambridge.org") ||
                url.contains("macmillandictionary.com") ||
                url.contains("yourdictionary.com"))
            result = url.replaceAll(" ", "-");

        return result;
    }

    class WebClient extends WebViewClient {
        /**
         * Loading each link in the same view and returning true keeps navigation inside the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);

            // mIsClearHistory is shared, so only the first view to finish after init drops its
            // back entries, and Back then cannot return to pages from before the new search.
            if (mIsClearHistory) {
                view.clearHistory();
                mIsClearHistory = false;
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(WebNewActivity.this, "로딩오류 : " + description, Toast.LENGTH_SHORT).show();
        }
    }

    // WebView 에서 Back 버튼처리
    @Override
    public void onBackPressed() {
        // Goes back one step only when two steps back exist: with history A, B, C at C it shows B,
        // but at B it leaves the activity. Only view 1's history counts, even when another tab is
        // showing.
        if (mWebView1.canGoBackOrForward(-2)) {
            mWebView1.goBackOrForward(-1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnOption:

                Intent intent = new Intent(this, WebDictEditActivity.class);
                // Request code 17 is the one onActivityResult matches to rebuild the spinner.
                startActivityForResult(intent, 17);
                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All five web views are destroyed and the Realm closed here, so no listener may touch
        // them afterwards.
        mWebView1.destroy();
        mRealm.close();
        for (WebView v : new WebView[] { mWebView2, mWebView3, mWebView4, mWebView5 })
            v.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 웹사전 편집 화면에서 돌아오면 다시 초기화
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                    // results is live: relabel the spinner from it before init reads it.
                    items.clear();
                    for (int i = 0; i < results.size(); i++)
                        items.add(String.valueOf(i + 1) + ". " + results.get(i).getTitle());
                    ((ArrayAdapter<?>) spinner.getAdapter()).notifyDataSetChanged();
                    // Re-runs keyword selection and reloads view 1 against the refreshed site
                    // list.
                    init();
            }
        }
    }



    /**
     * The configuration is kept in a static field and built only once for all instances.
     * versionCode is read only for logging. A pending migration deletes the file, which is then
     * made again from initialData.
     */
    private Realm getCustomRealmInstance(){
        int versionCode = 0; // defaultValue of versionCode
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.i("test2","WebNewActivity getCustomRealmInstance versionCode error!");
            versionCode = 0;
        }
        Log.i("test2","Realm getCustomRealmInstance versionCode = " + versionCode);
        // Built once and shared by every instance through the static field; later calls reuse it.
        if (realmConfiguration == null) {
            realmConfiguration = new RealmConfiguration.Builder().name("webdict.realm")
                    .modules(new WebDictEditActivity.WebDictModule())
                    .initialData(new WebDictEditActivity.MyInitDataRealmTransaction())
                    .build();
            Log.i("test2","Realm 초기화");
        }
        Log.i("test2","path = " + realmConfiguration.getPath());
        Log.i("test2","isRecoveryConfiguration = " + realmConfiguration.isRecoveryConfiguration());
        try {
            return Realm.getInstance(realmConfiguration);
        } catch (RealmMigrationNeededException e){
            e.printStackTrace();
            // The stored list can't be read under this schema: start again from the initial list.
            Realm.deleteRealm(realmConfiguration);
            // A second migration failure here is not caught and propagates to onCreate.
            return Realm.getInstance(realmConfiguration);
        }
    }
}
