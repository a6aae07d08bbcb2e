/*
 * Drives a word-lookup screen. Text typed into tfKeyword goes to searchSpell, which either hands
 * the keyword to the web view or starts a SearchKeywordTask whose cursor fills the result list
 * through MyDbAdapter. Pressing search, choosing a row or tapping a link calls one of the search
 * methods. These record the word through addHistory and then show it in the embedded word panel or
 * as a loaded dictionary URL. setMode hides the current mode's view and shows the next one, and
 * onBackPressed walks back through web history, embedHistory and the modes. Nearly every method
 * reads manager.dictionary to pick its data source, and the panel's buttons act on currWord at
 * click time.
 */
package com.belvatix.unidict;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;
import com.belvatix.unidict.controls.CheckBoxEx;
import com.belvatix.unidict.controls.ImageButtonEx;
import com.belvatix.unidict.controls.WebDictionarySettingsPopup;
import com.belvatix.unidict.misc.DicLinkMovementMethod;
import com.belvatix.unidict.misc.WordEditReporter;
import com.belvatix.unidict.misc.WordHistory;
import com.belvatix.unidict.misc.WordReporter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Serves as the OnLinkClickListener for links inside meanings shown with DicLinkMovementMethod.
 * Through getClickableSpan it is also the CustomClickable that makes popup-opening spans, and
 * ListActivity supplies the result list that getListView returns.
 */
public class SearchActivity
    extends ListActivity
    implements DicLinkMovementMethod.OnLinkClickListener, CustomClickable
{

    /**
     * Selects which of the four content views is shown; getModeView maps each constant to its view
     * and setMode switches between them.
     */
    private enum Mode
    {
        HOME,
        LIST,
        EMBED,
        WEB,
    }

    /**
     * Positions of the rows in the options dialog built by showWordOption. Its click handler
     * compares the chosen index against these, so the titles and icons arrays must list their
     * entries in this same order: copy, move, delete, edit.
     */
    static final int COPY = 0;
    static final int MOVE = 1;
    static final int DELETE = 2;
    static final int WORDEDIT = 3;

    /**
     * Dictionaries fetched from WordManager in init, and getCurrentDictionary picks one of them
     * from manager.dictionary. SearchKeywordTask.onPreExecute opens ekDic and idiomDic from their
     * asset databases if they are still null.
     */
    private DBDictionary ekDic;
    private DBDictionary idiomDic;
    private DBDictionary eeDic;

    private EditText tfKeyword;
    private WebView webView;

    private ProgressBar progressBar;
    private SearchKeywordTask searchTask;
    private WordManager manager;

    /**
     * Refreshed from the configuration's keyboardHidden value on every global layout of webView,
     * and read back through isVisibleKeyboard.
     */
    private boolean keyboardVisible;

    // 일반사전 보기 resources
    private View embedDicView;
    /**
     * currWordId holds the dictionary row id from the latest lookup that found a row.
     */
    private long currWordId;
    /**
     * currWord is the word the embedded panel shows, and the star, sound, edit, remove and option
     * buttons act on it. The search methods set it and onSearchKeywordCancel clears it.
     */
    private Word currWord;

    private View listView;
    private View homeView;
    private TextView tvDicName;
    /**
     * Back-navigation history for embedded lookups. onBackPressed consumes it with processBack,
     * and resetWithFirstWord restarts it when dictionary 6 gets a new query. onLinkClick appends
     * to it, and it travels to WebNewActivity under the history extra.
     */
    private WordHistory embedHistory = new WordHistory();

    /**
     * search and search(long, int) hide the soft keyboard only while this is true; the broadcast
     * receiver clears it around its searchSpell call and restores it right after.
     */
    private boolean searchHideKeyboardFlag = true;
    /**
     * Must match the view that is visible when the screen starts, because the first setMode call
     * hides whatever view this names.
     */
    private Mode mode = Mode.HOME;

    /**
     * The changedic command re-runs searchSpell only while this is false; init sets it to false.
     */
    private boolean adViewVisible;

    /**
     * Each mode's view: WEB shows the web dictionary page.
     */
    private View getModeView(Mode mode) {
        // setMode calls this for both the outgoing and the incoming mode, so every constant needs
        // its view field assigned. That happens in init and setup, and until then these return
        // null.
        switch (mode) {
        case HOME: return homeView;
        case LIST: return listView;
        case EMBED: return embedDicView;
        case WEB: return webView;
        }
        return null;
    }

    /**
     * The old view is hidden before the new one is shown, so switching to the mode already in
     * effect, say LIST to LIST, still ends with listView visible. INVISIBLE keeps the hidden
     * view's layout space, unlike the GONE that init uses.
     */
    private void setMode(Mode mode) {
        getModeView(this.mode).setVisibility(View.INVISIBLE);
        this.mode = mode;
        getModeView(mode).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!WordManager.instance().isLoaded())
            return;
    }

    /**
     * Back steps out one level at a time: within the web page history first, then through
     * embedHistory, and finally to the home view. Only from HOME does the press go on to the
     * parent activity.
     */
    @Override
    public void onBackPressed() {
        Word word;
        switch (mode) {
        case HOME:
            getParent().onBackPressed();
            break;
        // Clearing tfKeyword fires the TextWatcher, whose searchSpell switches to HOME for empty
        // text; the explicit setMode keeps this path correct on its own.
        case WEB:
            if (webView.canGoBack())
                webView.goBack();
            else {
                tfKeyword.setText("");
                setMode(Mode.HOME);
            }
            break;
        // processBack is handed tfKeyword and returns the earlier word or null, and search() then
        // takes its query from tfKeyword. With no earlier word, the result list comes back if an
        // adapter was ever set; otherwise the screen resets to home.
        case EMBED:
            word = embedHistory.processBack(tfKeyword);
            if (word != null) {
                search();
                return;
            }
            else {
                if (getListView().getAdapter() != null)
                    setMode(Mode.LIST);
                else {
                    tfKeyword.setText("");
                    setMode(Mode.HOME);
                }
            }
            break;
        // Same history step as EMBED, but with no earlier word the screen goes to the home view
        // instead of the list.
        case LIST:
            word = embedHistory.processBack(tfKeyword);
            if (word != null) {
                search();
                return;
            }
            else {
                tfKeyword.setText("");
                setMode(Mode.HOME);
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this activity contributes no menu entries.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The layout is set before this check so the activity always has content, but init runs
        // only once WordManager is loaded; otherwise every view field stays null.
        if (!WordManager.instance().isLoaded())
            return;
        init();
        // Banner ads are added only when a network is available and the ad-removal purchase is
        // absent: one into homeView and one into the adView container. Any exception while
        // building them is printed, and the remaining ad is skipped.
        if (NetUtil.getConnectivityStatus(this) != NetUtil.TYPE_NOT_CONNECTED)
            if (!WordManager.instance().adRemovalPurchased) {
                try {
                    LinearLayout view = (LinearLayout)findViewById(R.id.homeView);
                    AdView adView = new AdView(this);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    // FULL_WIDTH spans the container's width; the height is 250 dp.
                    adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
                    view.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());

                    view = (LinearLayout)findViewById(R.id.adView);
                    adView = new AdView(this);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
                    view.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    protected void onDestroy() {
        MyDbAdapter adapter;

        // changeCursor(null) on a CursorAdapter closes the cursor it held, releasing the last
        // result set. The receiver registered in init is removed just after.
        adapter = (MyDbAdapter)getListAdapter();
        if (adapter != null)
            adapter.changeCursor(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    /**
     * The popup is kept in the popup field. When its order list changes, the listener saves the
     * new order in the dictionary manager and then rebuilds the dictionary tab from it.
     */
    public void onSettings(View v) {
        popup = new WebDictionarySettingsPopup(this, new WebDictionarySettingsPopup.OnChangeListener() {
            @Override
            public void onChange(WebDictionarySettingsPopup popup, ArrayList<WebDictionary> list) {
                WordManager.instance().dictManager.setOrders(list);
                WordManager.instance().updateDictionaryTab();
            }
        });

    }

    public void onSearchKeywordCancel(View v)
            throws IllegalAccessException, InvocationTargetException
    {
        // Clearing the field fires searchSpell, which returns to HOME. With currWord null, the
        // web-dictionary button afterwards falls back to the typed text.
        tfKeyword.setText("");
        Utils.showKeyboard(this, tfKeyword);
        currWord = null;
    }

    /**
     * Runs only after WordManager is loaded. It caches the manager and dictionaries, wires views
     * and buttons and registers the local receiver. It also calls setup, so tfKeyword and webView
     * exist before anything else reads them.
     */
    private void init() {
        manager = WordManager.instance();
        ekDic = WordManager.instance().getEKDictionary();
        idiomDic = WordManager.instance().getIdiomDictionary();
        eeDic = WordManager.instance().getEEDictionary();

        listView = getListView();
        embedDicView = findViewById(R.id.embed_dic_view);
        homeView = findViewById(R.id.homeView);
        tvDicName = (TextView)findViewById(R.id.tvDicName);
        ImageButtonEx btn = (ImageButtonEx)findViewById(R.id.btnWebDic);
        // Opens the web dictionary with the best query available: the shown word's spell, else the
        // trimmed keyword, else none. embedHistory is passed along in every case.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currWord != null) {
                    startActivity(new Intent(SearchActivity.this,
                            WebNewActivity.class).putExtra("history", embedHistory)
                            .putExtra("query", currWord.spell));
                }
                else {
                    String query = tfKeyword.getText().toString().trim();
                    if (!query.isEmpty() && query != null) {
                        startActivity(new Intent(SearchActivity.this,
                                WebNewActivity.class)
                        .putExtra("history", embedHistory)
                        .putExtra("query", query));
                    }
                    else
                        startActivity(new Intent(SearchActivity.this,
                                WebNewActivity.class)
                        .putExtra("history", embedHistory));
                }

            }
        });


        // LocalBroadcastManager delivers only broadcasts sent inside this app's process; onDestroy
        // unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.belvatix.wordBook.appMessage"));


        setup();
        // Both start GONE; later setMode calls switch them between VISIBLE and INVISIBLE.
        listView.setVisibility(View.GONE);
        embedDicView.setVisibility(View.GONE);
        adViewVisible = false;
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);

        // The id passed here is the row's _id column, which CursorAdapter requires, so search(id,
        // position) can reload the exact row. For dictionary 6, embedHistory restarts at the
        // clicked word so back navigation begins from it.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Word word;
                switch (manager.dictionary) {
                case 3:
                    ekDic.getWordById(id);
                    break;
                case 4:
                    idiomDic.getWordById(id);
                    break;
                case 6:
                    word = eeDic.getWordById(id);
                    if (word != null) {
                        embedHistory.resetWithFirstWord(word.spell);
                    }
                    break;
                case 1:
                    ekDic.getWordById(id);
                    break;
                }

                search(id, position);
            }
        });

        setupEmbedWordViewButton();
    }

    /**
     * Opens MeaningActivity for one word, passing its type and row id, the current word object and
     * an inSearch flag of true.
     */
    private void goToMeaning(int type, long id) {
        startActivity(new Intent(SearchActivity.this, MeaningActivity.class)
        .putExtra("wordType", type)
        .putExtra("_id", id)
        .putExtra("word", currWord)
        .putExtra("inSearch", true)
        );
    }

    /**
     * Wires the embedded panel's buttons. Each handler reads currWord when tapped, so it acts on
     * whatever the last search set, not on the word shown when the button was wired.
     */
    private void setupEmbedWordViewButton() {
        // 즐겨찾기 버튼
        final CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
        chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
        // The star state is written to the history list under currWord.id, other screens are told
        // through notiChangeHistory, and the panel is redrawn. Checking the star also offers the
        // word to autoCopyFolder, and the folder list is notified only when that returns true.
        chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currWord.checked = chkbox.isChecked();
                WordManager.instance().getHistoryList().setChecked(currWord.id, currWord.checked);
                manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");
                updateEmbedWordView(currWord);

                if (currWord.checked)
                    if (WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
                        manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
                    }
            }
        });

        // Both sound buttons pass text to playEnglishSound: this one the spell, the next one the
        // meaning.
        findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordManager.instance().playEnglishSound(currWord.spell);
            }
        });

        findViewById(R.id.btn_sound_mean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordManager.instance().playEnglishSound(currWord.mean);

            }
        });

        View imgbtn = findViewById(R.id.btn_edit);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });

        imgbtn = findViewById(R.id.btn_remove);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrWord();
            }
        });

        findViewById(R.id.btn_word_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordOption(currWord);
            }
        });

    }

    /**
     * Holds the web-dictionary settings popup created by onSettings.
     */
    WebDictionarySettingsPopup popup;

    /**
     * Declining the confirm, or having no network, returns without reporting. Otherwise a modal
     * progress dialog stays up while WordReporter sends currWord, and its listener dismisses the
     * dialog and shows a success or failure toast.
     */
    public void onRequestRegistration(View v) {
        Utils.confirm(this,
                getString(R.string.notification),
                getString(R.string.request_registration),
                R.drawable.ic_error_outline_black_24dp,
                new Utils.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean ok) {
                        if (ok) {
                            if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED)
                            {
                                Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
                                return;
                            }

                            final ProgressDialog dlg =
                                    ProgressDialog.show(SearchActivity.this, "", "sending...", true);

                            // The reporter is kept in a field so it stays referenced until its
                            // listener runs.
                            wordReporter = new WordReporter(SearchActivity.this, currWord,
                                    new WordReporter.OnReportListener() {
                                        @Override
                                        public void onReportFinish(boolean ok) {
                                            dlg.dismiss();
                                            if (!ok) {
                                                Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                Toast.makeText(SearchActivity.this, R.string.report_succ, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            wordReporter.report();
                        }
                    }
                }
        );
    }

    /**
     * Same confirm, network check and progress flow as onRequestRegistration, but the report
     * carries a type string and a row id through WordEditReporter.
     */
    private void callWordEditReport(final String type, final long id) {
        Utils.confirm(this,
                getString(R.string.notification),
                getString(R.string.word_edit),
                R.drawable.ic_error_outline_black_24dp,
                new Utils.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean ok) {
                        if (ok) {
                            if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED)
                            {
                                Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
                                return;
                            }

                            final ProgressDialog dlg =
                                    ProgressDialog.show(SearchActivity.this, "", "sending...", true);

                            wordEditReporter = new WordEditReporter(SearchActivity.this, type, id,
                                    new WordEditReporter.OnReportListener() {
                                        @Override
                                        public void onReportEditFinish(boolean ok) {
                                            dlg.dismiss();
                                            if (!ok) {
                                                Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                Toast.makeText(SearchActivity.this, R.string.report_edit_succ, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                            wordEditReporter.report();
                        }
                    }
                }
        );
    }

    /**
     * Each holds the most recently started reporter of its kind.
     */
    WordReporter wordReporter;
    WordEditReporter wordEditReporter;

    /**
     * Shows a folder picker titled copy or move, and a null word returns before any popup. The
     * folder last chosen for that action is the initial selection, and the final argument is 1 for
     * copy and 2 for move.
     */
    private void moveToMyFolderPopup(final Word word, final boolean copy) {
        if (word == null)
            return;
        final HistoryList historyList = manager.getHistoryList();
        folderSelectPopup = new FolderSelectPopup(this,
                    ResTool.convert(copy ? R.string.copy : R.string.move),
                    copy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
                            new FolderSelectPopup.OnFolderSelectListener() {
                        @Override
                        public void onFolderSelect(int index) {
                            // The container is opened, written, recounted and closed within the
                            // handler, so nothing stays open between selections.
                            WordContainer wc = manager.getWordContainerManager().getWordContainerAt(index);
                            wc.open();
                            wc.addWord(word, true, false);
                            wc.updateCountInfo();
                            wc.close();

                            // A move is the same copy followed by removal from history and,
                            // further down, a historyDelete message.
                            if (!copy)
                                historyList.removeWord(word.id);

                            // The chosen index is stored per action so the next copy or move
                            // preselects the same folder.
                            if (copy)
                                Utils.setCopyFolderId(SearchActivity.this, index);
                            else
                                Utils.setMoveFolderId(SearchActivity.this, index);
                            manager.sendMessage(SearchActivity.this, "notiChangeFolderList", null);

                            if (!copy)
                                manager.sendMessage(SearchActivity.this, "historyDelete", "");

                        }
                        @Override
                        public void onFolderSelectOkButtonClick() {
                        }
                    }, copy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this),
                    copy ? 1 : 2);
    }
    private FolderSelectPopup folderSelectPopup;

    /**
     * Builds a list dialog of copy, move, delete and edit with matching icons. The holo light
     * theme is requested only on API 14 and above.
     */
    private void showWordOption(final Word word) {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        else
            builder = new AlertDialog.Builder(this);
        // icons and titles are index-aligned with COPY, MOVE, DELETE and WORDEDIT.
        int[] icons = { R.drawable.ic_file_copy_black_36, R.drawable.ic_input_black_24dp,
                R.drawable.ic_delete_black_36, R.drawable.ic_error_outline_black_24dp };
        int[] titles ;
        if (WordManager.instance().dictionary == 1 &&
                currWord != null && currWord.mean.length() > 0)
            titles = new int[] { R.string.copy, R.string.move, R.string.delete,
                R.string.word_edit  };
        else
            titles = new int[] { R.string.copy, R.string.move, R.string.delete,
                    R.string.word_edit  };
        builder.setTitle(ResTool.convert(R.string.options));
        builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
        builder.setAdapter(new CustomAlertDialogListAdapter(this, ResTool.convert(titles), icons),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case COPY:
                    moveToMyFolderPopup(word, true);
                    break;
                case MOVE:
                    moveToMyFolderPopup(word, false);
                    break;
                // removeCurrWord acts on currWord, so the chosen word is assigned first.
                case DELETE:
                    currWord = word;
                    removeCurrWord();
                    break;
                // Opens a web page in whatever app handles ACTION_VIEW; with no such app the
                // ActivityNotFoundException is swallowed and nothing happens.
                case WORDEDIT:
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wordsite.example/"));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                }
            }
        });


        builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Lets the user rewrite the shown word's meaning. The box starts with the meaning
     * getEmbedDicMean derives for the current dictionary. OK stores the edited text on currWord
     * and in the history list under its id and redraws the panel; Cancel discards it.
     */
    private void showEditDialog() {
        Log.i("test2", "showEditDialog");

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.edit_dialog,
                (ViewGroup)findViewById(R.id.layout_root));
        final EditText editText = (EditText)root.findViewById(R.id.etMean);
        editText.setText(manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(currWord.spell);
        builder.setIcon(R.drawable.icon_edit);

        builder.setView(root);

        builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currWord.mean = editText.getText().toString();

                WordManager.instance().getHistoryList().setMeaning(currWord.id, currWord.mean);
                updateEmbedWordView(currWord);
            }
        });

        builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog dialog = builder.create();
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard together with the dialog so the meaning can
        // be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Does nothing without a current word. Otherwise the word leaves the history list, the screen
     * returns home, the field is cleared and historyDelete is sent so other screens refresh.
     */
    private void removeCurrWord() {
        if (currWord == null)
            return;
        manager.getHistoryList().removeWord(currWord.id);
        setMode(Mode.HOME);
        tfKeyword.setText("");
        manager.sendMessage(this, "historyDelete", "");
    }

    /**
     * Binds tfKeyword and webView, configures both and wires the search button. setupWebview and
     * setupInput dereference those two fields, so they must run after the assignments.
     */
    private void setup() {
        tfKeyword = (EditText)findViewById(R.id.tfKeyword);
        Utils.forceSaumsungImeEnglish(this, tfKeyword);
        Utils.hideKeyboard(this, tfKeyword);
        // WebDictionary Setup
        webView = (WebView)findViewById(R.id.webView1);
        setupWebview();

        setupInput();
        Button btn = (Button)findViewById(R.id.btn_search);
        // An empty trimmed query is ignored. For dictionary 3 the query only starts a list search;
        // any other dictionary goes straight to search(), restarting embedHistory first for
        // dictionary 6.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Word word;
                String query = tfKeyword.getText().toString().trim();
                if (query.length() == 0)
                    return;

                if (manager.dictionary == 3) {
                    searchList(query);
                }
                else {
                    if (manager.dictionary == 6)
                        embedHistory.resetWithFirstWord(query);
                    search();
                    // currWord is then set to the history entry addHistory returns for the query,
                    // replacing the one search() assigned.
                    word = addHistory(query);
                    currWord = word;
                }
            }
        });
    }

    /**
     * Every text change, including setText calls made elsewhere in this class, runs searchSpell;
     * that is how clearing the field returns the screen to HOME.
     */
    public void setupInput() {
        tfKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchSpell();
            }
        });

        // Private IME option string handed to the input method along with the field.
        tfKeyword.setPrivateImeOptions("defaultInputmode=english");

        tfKeyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action and an Enter key-down are handled. Other editor
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // For dictionaries other than 3 an empty query is not filtered here; search()
                    // handles it by switching to HOME. Returning true consumes the key or action.
                    String query = tfKeyword.getText().toString().trim();
                    if (manager.dictionary == 3) {
                        if (query.length() > 0)
                            searchList(query);
                    }
                    else {
                        if (manager.dictionary == 6)
                            embedHistory.resetWithFirstWord(query);
                        search();
                    }
                    return true;
                }
                else {
                    return false;
                }
            }

        });
    }

    /**
     * JavaScript is enabled, scroll bars are hidden and the background is made transparent so the
     * page draws over whatever is behind the view.
     */
    public void setupWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        ViewTreeObserver vto = webView.getViewTreeObserver();
        // Runs on every layout pass of the view tree, so keyboardVisible follows configuration
        // changes without a separate listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (getResources().getConfiguration().keyboardHidden ==
                        Configuration.KEYBOARDHIDDEN_NO)
                    keyboardVisible = true;
                else
                    keyboardVisible = false;
            }
        });

        // Every link is loaded inside this WebView and true is returned, so navigation stays in
        // the app and builds the back history that onBackPressed walks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                return true;
            }
        });
    }

    /**
     * Returns the keyboardVisible flag boxed as a Boolean.
     */
    Boolean isVisibleKeyboard() {
        return keyboardVisible;
    }

    /**
     * Hides the soft keyboard for the window that tfKeyword is attached to; flag 0 asks for no
     * special hide conditions.
     */
    void hideKeyboard(EditText editText) {
        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
    }

    /**
     * getOriginalUrl gives the URL the current page was requested with, before any redirects.
     */
    String getCurrentURL() {
        return webView.getOriginalUrl();
    }

    /**
     * Looks the spell up in the dictionary getCurrentDictionary selects; getHistoryDictionaryWord
     * below does the same lookup.
     */
    private Word getDictionaryWord(String query) {
        DBDictionary dic = getCurrentDictionary();
        return dic.getWordBySpell(query);
    }

    /**
     * Dictionaries 1 and 3 share ekDic, 4 uses idiomDic and 6 uses eeDic; any other value, such as
     * 2, falls through to ekDic.
     */
    private DBDictionary getCurrentDictionary() {
        switch (manager.dictionary) {
        case 1:
        case 3:
            return ekDic;
        case 4:
            return idiomDic;
        case 6:
            return eeDic;
        }
        return ekDic;
    }

    private Word getHistoryDictionaryWord(String query) {
        DBDictionary dic = getCurrentDictionary();
        return dic.getWordBySpell(query);
    }

    /**
     * searchList cancels the previous task and starts a new one for each query, and each task
     * sleeps DELAY ms before touching the database. If a is typed and then ab within 200 ms, the
     * first task's sleep is interrupted, so only ab is queried.
     */
    class SearchKeywordTask
            extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * MAX_COUNT caps prefix-search rows at 20; DELAY is in milliseconds.
         */
        private static final int MAX_COUNT = 20;
        private static final int DELAY = 200;

        private Cursor cursor;
        /**
         * Cleared by searchList when a newer task replaces this one; it is checked both before and
         * after the query.
         */
        public boolean running = true;

        public SearchKeywordTask() {}

        /**
         * Runs on the UI thread before the background work and opens ekDic and idiomDic from
         * bundled databases when init has not set them.
         */
        @Override
        protected void onPreExecute() {
            if (ekDic == null)
                ekDic = new DBDictionary(SearchActivity.this, "engkor", 4, "databases/engkor.sqlite");
            if (idiomDic == null)
                idiomDic = new DBDictionary(SearchActivity.this, "idiom", 1, "databases/idiom.sqlite");

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException ie) {
                return false;
            }
            if (!running)
                return false;

            // Each case fills cursor from a different query: prefix search for 1 and 2,
            // meaning-contains search with effectively no row limit for 3, the idiom search for 4
            // and prefix search for 6. Any other dictionary leaves cursor null and the task
            // returns false.
            switch (manager.dictionary) {
            case 1:
            case 2:
                // A zero-row result changes manager.dictionary, which every method here reads. So
                // a dictionary of 2 whose prefix finds nothing stays 1 for all later lookups.
                cursor = ekDic.getPrefixWords(params[0], MAX_COUNT, true);

                // no prefix match: fall back to dictionary 1
                if (cursor.getCount() == 0)
                    manager.dictionary = 1;
                break;
            case 3:
                cursor = ekDic.getMeanContainedWords(params[0], Integer.MAX_VALUE);
                break;
            case 4:
                cursor = idiomDic.getSearchWords(params[0]);
                break;
            case 6:
                cursor = eeDic.getPrefixWords(params[0], MAX_COUNT);
                break;
            }

            // Rechecked after the query, so a superseded task closes its fresh cursor rather than
            // passing it on to onPostExecute.
            if (!running) {
                if (cursor != null)
                    cursor.close();
                return false;
            }

            if (cursor == null)
                return false;

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        // A task cancelled after its query finished gets no onPostExecute, so its cursor is closed
        // here.
        @Override
        protected void onCancelled(Boolean ok) {
            if (ok != null && ok)
                cursor.close();
        }

        /**
         * Runs on the UI thread only for tasks not cancelled. A good result becomes the list's
         * cursor, either in a new MyDbAdapter or through changeCursor, which closes the previous
         * one. The list then scrolls back to the first row.
         */
        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                ListView listView = SearchActivity.this.getListView();
                MyDbAdapter adapter = null;
                // A ClassCastException, as when ListView wraps the adapter because header or
                // footer views were added, leaves adapter null, so a new MyDbAdapter is set.
                try {
                    adapter = (MyDbAdapter)listView.getAdapter();
                } catch (Exception e) {}
                if (adapter == null)
                    listView.setAdapter(new MyDbAdapter(SearchActivity.this, cursor));
                else {
                    adapter.changeCursor(cursor);
                    listView.setSelection(0);
                }
            }
            // Only a task that is still current hides the progress bar, so a superseded one cannot
            // hide the bar shown for its successor.
            if (running) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows one text row per cursor row. The cursor must have an _id column, which CursorAdapter
     * requires and which becomes the id that onItemClick passes on.
     */
    class MyDbAdapter extends CursorAdapter {
        public MyDbAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.item_textview, parent, false);
            View view = v.findViewById(android.R.id.text1);

            return view;
        }

        /**
         * Column 1 holds the spell and column 2 the meaning. For dictionary 3 both are shown, so
         * the spell run with the meaning to move fast reads run / to move fast; other dictionaries
         * show the spell alone.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (manager.dictionary == 3) {
                final String spell = cursor.getString(1);
                final String mean = cursor.getString(2);
                TextView tv = (TextView)view;
                tv.setText(spell + " / " + mean);
            }
            else {
                String spell = cursor.getString(1);
                TextView tv = (TextView)view;
                tv.setText(spell);
            }
        }
    }

    /**
     * A dictionary counts as embedded exactly when the manager does not report it as a web
     * dictionary.
     */
    private boolean isEmbedDic(int type) {
        return !manager.isWebDictionary(type);
    }

    public void searchDictionary(String query) { }

    public void loadDictionary(String query) {

    }

    /**
     * Opens WebNewActivity with the shown word's spell as its query, or with no query when no word
     * is shown; no history is passed here.
     */
    public void webDicClick(View v) {

        Log.i("test", "웹사전 검색 클릭");
        if (currWord != null) {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
            .putExtra("query", currWord.spell));
        }
        else
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class));
    }

    /**
     * Same as webDicClick, but the spell travels under the trans extra.
     */
    public void webTransClick(View v) {

        Log.i("test", "영한 번역 클릭");
        if (currWord != null) {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
            .putExtra("trans", currWord.spell));
        }
        else
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class));
    }

    /**
     * Works on popupView, the layout of the last popup opened from a span, not on the activity's
     * panel. Showing the not-found footer hides the meaning and vice versa, and views missing from
     * the layout are skipped.
     */
    public void notfoundVisible(Boolean show, String desc)
    {
        View view;
        int meanVisibility;

        if (show)
            meanVisibility = View.GONE;
        else
            meanVisibility = View.VISIBLE;

        view = popupView.findViewById(R.id.wordview_mean);
        if(view != null)
            view.setVisibility(meanVisibility);

        view = popupView.findViewById(R.id.wordview_footer_notfound);
        if(view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Created while the activity is constructed, so it posts to the UI thread. Message 100 comes
     * from updateEmbedWordView 300 ms after a word with no meaning is shown.
     */
    Handler viewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // shows the not-found footer when the result list is empty
            if (msg.what == 100) {
                try {
                    // A footer adds to the adapter count, so the threshold rises by one when a
                    // footer exists. With one footer and no results the count is 1, which is under
                    // 2, so the not-found panel appears. Any exception, such as a missing adapter,
                    // is printed and ignored.
                    boolean addFooter  = getListView().getFooterViewsCount() > 0;
                    int nListLength = addFooter ? 2:1;

                    if(getListView().getAdapter().getCount() < nListLength){
                        embedDicView.setVisibility(View.VISIBLE);
                        footerNotfoundVisible(true);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Acts on the activity's embedded panel: the not-found footer and the phonetic and meaning
     * groups are always set to opposite visibilities.
     */
    public void footerNotfoundVisible(Boolean show)
    {
        int footerVisibility = show ? View.VISIBLE : View.GONE;
        int meanVisibility   = show ? View.GONE : View.VISIBLE;

        findViewById(R.id.wordview_footer_notfound).setVisibility(footerVisibility);
        findViewById(R.id.group_phonetic).setVisibility(meanVisibility);
        findViewById(R.id.bar_phonetic).setVisibility(meanVisibility);
        findViewById(R.id.group_mean).setVisibility(meanVisibility);
    }

    private DicLinkMovementMethod linkMethod;

    /**
     * Redraws the embedded panel for a word. A null word or empty meaning hides the panel behind
     * the list and schedules message 100, which brings the panel back with the not-found footer if
     * the list is still empty 300 ms later. A word with a meaning clears that footer first.
     */
    private void updateEmbedWordView(Word word) {
        Log.i("test2", "updateEmbedWordView word " + word.spell);

        if (word == null || word.mean.length() == 0) {
            embedDicView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            viewHandler.sendEmptyMessageDelayed(100, 300);
        } else {
            footerNotfoundVisible(false);
        }
        if (word == null)
            return;

        TextView tvSpell = (TextView)findViewById(R.id.tv_spell);
        tvSpell.setText(word.spell);
        TextView tvPhonetic = (TextView)findViewById(R.id.tv_phonetic);
        TextView tvMean = (TextView)findViewById(R.id.tv_mean);
        String mean;

        // If filling in the phonetic fails, the exception is printed and the rest of the redraw is
        // skipped, leaving only the spell updated.
        try {
            Utils.replenishPhonetic(word);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // For dictionary 6, embedHistory renders the meaning with one DicLinkMovementMethod that
        // is created once and reused, and its links come back through onLinkClick. Other
        // dictionaries render the meaning through TouchableSpan.initMean and make the text view
        // non-clickable.
        if (manager.dictionary == 6) {
           if (linkMethod == null)
                linkMethod = new DicLinkMovementMethod(this, this);
            embedHistory.updateEmbedWord(word, tvMean, this, linkMethod);
        }
        else {
            mean = manager.getEmbedDicMean(manager.dictionary, word.spell, word.mean);
            {
                TouchableSpan ts = new TouchableSpan(this) {
                    public void onClick(View v) {}
                };
                ts.initMean(mean, tvMean);
            }

            tvMean.setClickable(false);
        }
        tvPhonetic.setText(Utils.phoneticFormat(word.phonetic));

        // The star follows word.checked so it matches the history list after any search or edit.
        CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
        chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
        chkbox.setChecked(word.checked);


    }


    /**
     * State for the word popup opened from spans. ad is the showing dialog, popupView its layout
     * and pressPos the start of a footer swipe. popupWord is the word shown, and wordHistory with
     * posHistory holds the popup words and the index of the one shown.
     */
    protected AlertDialog ad;
    private View popupView;
    private Point pressPos;
    private Word popupWord ;
    private int posHistory ;
    private ArrayList<Word> wordHistory;


    /**
     * Builds the span placed on a word inside a meaning. Tapping it replaces any open popup with a
     * new one that looks the word up in ekDic. The popup can switch dictionaries, copy the word,
     * play it and open the web dictionary.
     */
    @Override
    public TouchableSpan getClickableSpan(final String word) {
        return new TouchableSpan(Color.BLACK, Color.WHITE, 0xFF808080) {
            final String mWord = word;

            @Override
            public void onClick(View v) {
                if (ad != null && ad.isShowing())
                    ad.dismiss();

                LayoutInflater inflater =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.popup_wordview, null);
                popupView = layout;

                // A found word goes into the app's history and then into the popup history,
                // browser-style: entries after posHistory are dropped before the new word is
                // appended. With [a, b, c] and posHistory 0 after two back swipes, tapping d
                // leaves [a, d] with posHistory 1.
                popupWord = ekDic.getWordBySpell(mWord);
                if(popupWord != null)
                {
                    WordManager.instance().getHistoryList().addHistory(popupWord);
                    manager.sendMessage(SearchActivity.this, "notiChangeHistory", null);

                    if (wordHistory == null)
                        wordHistory = new ArrayList<Word>();
                    if (wordHistory.size() > 0 &&
                            (posHistory != wordHistory.size() - 1)) {
                        wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
                    }
                    wordHistory.add(popupWord);
                    posHistory = wordHistory.size() - 1;
                }

                Utils.replenishPhonetic(popupWord);
                final CheckBoxEx chkbox = (CheckBoxEx)layout.findViewById(R.id.checkbox);
                chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
                if (popupWord != null)
                    chkbox.setChecked(popupWord.checked);

                // popupWord comes from ekDic, so its id is replaced by the history id found by
                // spell before setChecked. Tapping the star when no word was found just unchecks
                // it again.
                chkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWord != null) {
                            popupWord.checked = chkbox.isChecked();
                            popupWord.id = WordManager.instance().getHistoryList().getHistoryId(popupWord.spell);
                            WordManager.instance().getHistoryList().setChecked(popupWord.id, popupWord.checked);
                            manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");

                            if (popupWord.checked)
                                if (WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true))
                                    manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
                        }
                        else
                            chkbox.setChecked(false);
                    }
                });

                final TextView tvSpell = (TextView)layout.findViewById(R.id.tv_spell);
                final TextView tvMean = (TextView)layout.findViewById(R.id.tv_mean);
                final TextView tvPhonetic = (TextView)layout.findViewById(R.id.tv_phonetic);

                // When the lookup failed, forward entries are still dropped and posHistory points
                // at the last remaining entry, but nothing is added.
                if(popupWord == null)
                {
                    if (wordHistory == null)
                        wordHistory = new ArrayList<Word>();
                    if (wordHistory.size() > 0 &&
                            (posHistory != wordHistory.size() - 1)) {
                        wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
                    }
                    if(popupWord != null)
                        wordHistory.add(popupWord);
                    posHistory = wordHistory.size() - 1;
                }

                // A found word shows its spell, its meaning through initMean and its phonetic in
                // brackets, or an empty phonetic line. Otherwise the tapped text is shown as the
                // spell.
                if (popupWord != null) {
                    tvSpell.setText(popupWord.spell);

                    {
                        String mean = popupWord.mean;

                        {
                            TouchableSpan ts = new TouchableSpan(SearchActivity.this) {
                                public void onClick(View v) {}
                            };
                            ts.initMean(mean, tvMean);
                        }

                        tvMean.setClickable(false);
                    }

                    if(!popupWord.phonetic.isEmpty())
                        tvPhonetic.setText("[" + popupWord.phonetic + "]");
                    else
                        tvPhonetic.setText("");
                }
                else
                    tvSpell.setText(mWord);

                notfoundVisible(popupWord == null, "onClick");


                // The EK button is checked before the listener is attached, so that first check
                // triggers no lookup. For dictionary 3 or 4 the matching button is checked
                // afterwards, which fires the listener and loads from that dictionary.
                final RadioGroup group = (RadioGroup)layout.findViewById(R.id.rgDicEmbed);
                group.check(R.id.btn_embed_ek);

                // Captured once, so the initial button choice reflects the dictionary at the
                // moment the popup opened.
                final int dictionary = manager.dictionary;
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.btn_embed_ek:
                                popupWord = ekDic.getWordBySpell(mWord);
                                notfoundVisible(popupWord == null, "R.id.btn_embed_ek");
                                Utils.replenishPhonetic(popupWord);
                                break;
                            case R.id.btn_embed_ke2:
                                popupWord = ekDic.getWordBySpell(mWord);
                                notfoundVisible(popupWord == null, "R.id.btn_embed_ke2");
                                break;
                            case R.id.btn_embed_idiom:
                                popupWord = idiomDic.getWordBySpell(mWord);
                                Utils.replenishPhonetic(popupWord);
                                notfoundVisible(false, "R.id.btn_embed_idiom");
                                break;
                            default:
                                break;
                        }

                        Utils.replenishPhonetic(popupWord);
                        // When a lookup finds nothing, the earlier texts stay in place. Only the
                        // idiom case clears the meaning, and it is also the case that passes false
                        // to notfoundVisible.
                        if (popupWord == null) {
                            if(checkedId == R.id.btn_embed_idiom)
                                tvMean.setText("");
                        }
                        else {
                            tvSpell.setText(popupWord.spell);

                            {
                                String mean = popupWord.mean;

                                {
                                    TouchableSpan ts = new TouchableSpan(SearchActivity.this) {
                                        public void onClick(View v) {}
                                    };
                                    ts.initMean(mean, tvMean);
                                }

                                tvMean.setClickable(false);
                            }

                            if(!popupWord.phonetic.isEmpty())
                                tvPhonetic.setText("[" + popupWord.phonetic + "]");
                        }
                    }
                });
                switch (dictionary)
                {
                    case 3: group.check(R.id.btn_embed_ke2); break;
                    case 4: group.check(R.id.btn_embed_idiom); break;
                }

                // Copies the popup word to a folder, or shows a toast when no word was found.
                ImageButtonEx image = (ImageButtonEx)layout.findViewById(R.id.btn_word_copy);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWord != null)
                            moveToMyFolderPopup(popupWord, true);
                        else
                            Toast.makeText(SearchActivity.this, getString(R.string.not_exist_word), 500).show();
                    }
                });

                // Plays the found word's spell, or the tapped text when nothing was found.
                ImageButtonEx imgPlay = (ImageButtonEx)layout.findViewById(R.id.btn_sound);
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWord != null)
                            WordManager.instance().playEnglishSound(popupWord.spell);
                        else
                            WordManager.instance().playEnglishSound(mWord);
                    }
                });

                // Opens the web dictionary for the found word, else for the text in tvSpell, with
                // embedHistory attached.
                ImageButtonEx imgWebDic = (ImageButtonEx)layout.findViewById(R.id.btnWebDic);
                imgWebDic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWord != null) {
                            startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory)
                                .putExtra("query", popupWord.spell));
                        }
                        else if (tvSpell.getText().toString() != null) {
                            startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory)
                                .putExtra("query", tvSpell.getText().toString()));
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setView(layout);
                ad = builder.create();
                ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                ad.show();

                // The close button and a cancel through back or an outside tap both clear
                // wordHistory, so the next popup starts a fresh history. dismiss() does not fire
                // the cancel listener, so each path clears it itself.
                Button btnClose = (Button)layout.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordHistory.clear();
                        ad.dismiss();
                    }
                });

                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        wordHistory.clear();
                    }
                });

                // horizontal swipe on the footer moves through the popup word history
                LinearLayout footer = (LinearLayout)layout.findViewById(R.id.wordview_footer);
                // The press point is saved on down and compared on up, and only the larger axis
                // counts. A move of more than 40 pixels to the right goes back and one to the left
                // goes forward, each clamped to the list ends. Pressing at x 100 and releasing at
                // x 160 gives offsetX 60, one step back.
                footer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            pressPos = new Point(x, y);
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            int endX = (int)event.getX();
                            int endY = (int)event.getY();

                            int offsetX = endX - pressPos.x;
                            int offsetY = endY - pressPos.y;

                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                offsetY = 0;
                            }
                            else {
                                offsetX = 0;
                            }
                            if (offsetX > 40) {
                                posHistory--;
                                if (posHistory < 0)
                                    posHistory = 0;
                                if (wordHistory.size() != 0) {
                                    viewWord(wordHistory.get(posHistory));
                                }
                            } else if (offsetX < -40) {
                                posHistory++;
                                if ((wordHistory.size() - 1) < posHistory)
                                    posHistory = wordHistory.size() - 1;
                                if (wordHistory.size() != 0) {
                                    viewWord(wordHistory.get(posHistory));
                                }
                            }
                        }
                        // Returning false leaves the event unconsumed.
                        return false;
                    }

                    // Re-reads the word from ekDic by spell. When it is not found, the texts stay
                    // and only the not-found state is shown.
                    public void viewWord(Word word) {
                        if (word == null)
                            return;

                        popupWord = ekDic.getWordBySpell(word.spell);

                        if(popupWord != null)
                        {
                            tvSpell.setText(popupWord.spell);

                            {
                                String mean = popupWord.mean;

                                {
                                    TouchableSpan ts = new TouchableSpan(SearchActivity.this) {
                                        public void onClick(View v) {}
                                    };
                                    ts.initMean(mean, tvMean);
                                }

                                tvMean.setClickable(false);
                            }

                            if(!popupWord.phonetic.isEmpty())
                                tvPhonetic.setText("[" + popupWord.phonetic + "]");
                            else
                                tvPhonetic.setText("");
                        }

                        notfoundVisible(popupWord == null, "viewWord");
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
            }
        };
    }

    /**
     * Stores a query in the app history and returns the stored entry. A failed or empty lookup in
     * the current dictionary becomes a Word holding only the query, and without a manager or
     * history list that unsaved word is returned.
     */
    public Word addHistory(String query) {
        WordManager instance = WordManager.instance();
        Word word = null;
        try {
            // 히스토리 저장을 위해 먼저 데이터 베이스에서 단어를 찾는다.
            word = getHistoryDictionaryWord(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (word == null)
            word = new Word(query);
        if (instance == null)
            return word;
        HistoryList historyList = instance.getHistoryList();
        if (historyList == null)
            return word;

        // The history list's returned entry is what callers get, not the looked-up word. Other
        // screens are told, and the folder list is notified only when autoCopyFolder returns true.
        Word ret = historyList.addHistory(word);
        instance.sendMessage(this, "notiChangeHistory", null);
        if (instance.getHistoryList().autoCopyFolder(ret, false)) {
            instance.sendMessage(this, "notiChangeFolderList", null);
        }
        return ret;
    }

    /**
     * Looks up the trimmed keyword. An empty keyword returns to HOME; otherwise the query is
     * recorded in history and shown in the embedded panel or as a web dictionary page.
     */
    public void search() {
        if (searchHideKeyboardFlag)
            Utils.hideKeyboard(this, tfKeyword);
        String query = tfKeyword.getText().toString().trim();
        if (query.length() == 0) {
            setMode(Mode.HOME);
            return;
        }

        final Word word = addHistory(query);
        final int dictionary = manager.dictionary;
        if (manager.isEmbedDictionary(dictionary)) {
            setMode(Mode.EMBED);
            Word dicWord = null;
            try {
                dicWord = getCurrentDictionary().getWordBySpell(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // currWord is always the history entry. When the dictionary has the word, its meaning
            // and phonetic are copied onto that entry and currWordId takes the dictionary row id,
            // so the panel shows dictionary text while edits and stars use the history id.
            if (dicWord == null)
                currWord = word;
            else {
                currWord = word;
                currWordId = dicWord.id;
                currWord.mean = dicWord.mean;
                currWord.phonetic = dicWord.phonetic;
            }
            updateEmbedWordView(currWord);
        }
        else {
            setMode(Mode.WEB);
            webView.clearHistory();

            final String url = WebDictionary.getDictionaryUrl(dictionary, query);
            webView.loadUrl(url);
        }
    }

    /**
     * List-row version of search(). The query is the spell in column 1 of the row at position seq,
     * and the dictionary word is fetched by row id rather than spell, so the clicked row is the
     * one shown even when spells repeat.
     */
    public void search(long id, int seq) {
        currWordId = id;
        if (searchHideKeyboardFlag)
            Utils.hideKeyboard(this, tfKeyword);
        // getItem on a CursorAdapter returns its cursor moved to that position, so the column read
        // applies to the clicked row.
        Cursor c = (Cursor)((MyDbAdapter)getListView().getAdapter()).getItem(seq);
        String query = c.getString(1);
        if (query.length() == 0) {
            setMode(Mode.HOME);
            return;
        }

        final Word word = addHistory(query);
        final int dictionary = manager.dictionary;
        if (manager.isEmbedDictionary(dictionary)) {
            setMode(Mode.EMBED);
            Word dicWord = null;
            try {
                dicWord = getCurrentDictionary().getWordById(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dicWord == null)
                currWord = word;
            else {
                currWord = word;
                word.mean = dicWord.mean;
                currWord.phonetic = dicWord.phonetic;
            }
            updateEmbedWordView(currWord);
        }
        else {
            setMode(Mode.WEB);
            webView.clearHistory();

            final String url = WebDictionary.getDictionaryUrl(dictionary, query);
            webView.loadUrl(url);
        }
    }

    /**
     * Runs after every keyword change, and empty text returns home. For a web dictionary, the
     * keyword and the web view go to WebDictionary.setSearchKeywordScript and this method loads no
     * URL.
     */
    public void searchSpell() {
        final int dictionary = manager.dictionary;
        String query = tfKeyword.getText().toString().trim();
        if (query.length() < 1) {
            setMode(Mode.HOME);
            return;
        }
        if (!isEmbedDic(dictionary)) {
            setMode(Mode.WEB);
            WebDictionary.setSearchKeywordScript(webView, manager.dictionary, query);
            return;
        }
        else {
            // For dictionary 3 the old results are dropped and searchEmbed returns without
            // querying, so that search waits for the button or editor action. Other dictionaries
            // start a list search at once.
            setMode(Mode.LIST);
            if (manager.dictionary == 3)
            {
                ListView view = getListView();
                MyDbAdapter adapter = null;
                try {
                    adapter = (MyDbAdapter)view.getAdapter();
                } catch (Exception e) {}
                if (adapter != null)
                    adapter.changeCursor(null);
            }

            searchEmbed(query);
        }
    }

    private void searchEmbed(String query) {
        if (manager.dictionary == 3) {
            return;
        }
        searchList(query);
    }

    /**
     * Cancels any running task, interrupting its sleep and clearing its running flag, then starts
     * a new one. The progress bar appears only for dictionary 3, and the task's onPostExecute or
     * the changedic command hides it.
     */
    private void searchList(String query) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask.running = false;
        }
        searchTask = new SearchKeywordTask();
        searchTask.execute(query);

        if (manager.dictionary == 3)
            progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * setText fires searchSpell, which switches to LIST. The query is then pushed onto
     * embedHistory, and search() moves to EMBED and shows the linked word.
     */
    @Override
    public void onLinkClick(String query) {
        tfKeyword.setText(query);
        embedHistory.add(query);
        search();
    }

    /**
     * Handles commands sent on the local "com.belvatix.wordBook.appMessage" action; the command
     * name is in the "command" extra.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // hideKeyboard, changeFolder and historyDelete act whatever tab is current; the
            // remaining commands apply only while tab 0 is current.
            String s = intent.getStringExtra("command");
            if (s.equals("hideKeyboard"))
                Utils.hideKeyboard(SearchActivity.this, tfKeyword);
            else if (s.equals("changeFolder") || s.equals("historyDelete"))
            {
                tfKeyword.setText("");
                setMode(Mode.HOME);
                return;
            }

            if (WordManager.instance().currentTabIndex != 0)
                return;

            // changedic hides the progress bar, sets the dictionary label and re-runs searchSpell
            // on the current text with keyboard hiding turned off. retabclick clears the field and
            // returns home.
            if (s.equals("changedic")) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                if (manager.dictionary == 6) {
                    tvDicName.setText("WordNet / 2.4.2");
                }
                else
                    tvDicName.setText("");
                if (!adViewVisible) {
                    searchHideKeyboardFlag = false;
                    searchSpell();
                    searchHideKeyboardFlag = true;
                }
            }
            else if (s.equals("retabclick") &&
                    (WordManager.instance().currentTabIndex == 0)) {
                tfKeyword.setText("");
                setMode(Mode.HOME);
            }
        }
    };
}
