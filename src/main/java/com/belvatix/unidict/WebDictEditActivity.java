/*
 * Manages the web dictionary sites stored in Realm under the configuration that WebNewActivity
 * defines. WebDictModule limits a schema that uses it to WebDict, and MyInitDataRealmTransaction
 * writes a default set of rows: the built-in web dictionaries followed by three fixed sites. The
 * screen shows a live query of all sites. Each delete or add runs in its own transaction, after
 * which changed refreshes the list and sets the result for the caller.
 */
package com.belvatix.unidict;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

/**
 * Lists the sites of WebNewActivity.realmConfiguration. A long press removes a site; the add
 * button stores the three fields as a new one. Any change sets RESULT_OK.
 */
public class WebDictEditActivity extends Activity {

    @RealmModule(classes = { WebDict.class })
    public static class WebDictModule {
    }

    /**
     * The web dictionaries 10..20, then one site for each host urlFilter knows.
     */
    public static class MyInitDataRealmTransaction implements Realm.Transaction {
        @Override
        public void execute(Realm realm) {
            // Each of ids 10 to 20 becomes a row by splitting its lookup address into base and
            // query; for example, an address x/s?q=a minus its last letter gives url x/s and
            // queryString ?q=.
            for (int id = 10; id <= 20; id++) {
                // id 15 upper-cases the first letter of the word, so pass one letter and drop it.
                String address = WebDictionary.getDictionaryUrl(id, "a");
                // Removing the final character leaves the address exactly as it stands before the
                // word is appended.
                address = address.substring(0, address.length() - 1);
                int q = address.indexOf('?');
                // With no '?' the word goes straight onto the path, so the whole address becomes
                // the url and queryString is "".
                if (q < 0)
                    q = address.length();
                add(realm, WebDictionary.getDictionaryName(id), address.substring(0, q), address.substring(q));
            }
            // These three fixed sites append the word directly to the url, so their query string
            // is empty.
            add(realm, "Cambridge (en)", "https://dictionary.cambridge.org/dictionary/english/", "");
            add(realm, "Macmillan (en)", "https://www.macmillandictionary.com/dictionary/british/", "");
            add(realm, "YourDictionary (en)", "https://www.yourdictionary.com/", "");
        }
    }

    /**
     * createObject writes, so add must run inside a Realm transaction; both the default rows and
     * onAdd call it from one.
     */
    static void add(Realm realm, String title, String url, String queryString) {
        WebDict dict = realm.createObject(WebDict.class);
        dict.setTitle(title);
        dict.setUrl(url);
        dict.setQueryString(queryString);
    }

    private Realm realm;
    private RealmResults<WebDict> results;
    private ArrayAdapter<WebDict> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_dict_edit);

        // Realm.init must run before getInstance, and here it runs on every create.
        Realm.init(this);
        realm = Realm.getInstance(WebNewActivity.realmConfiguration);
        results = realm.where(WebDict.class).findAll();
        // results is live, so the adapter only needs notifyDataSetChanged after a change.
        adapter = new ArrayAdapter<WebDict>(this, android.R.layout.simple_list_item_1, results);

        ListView list = (ListView) findViewById(R.id.lvWebDict);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The list shows results directly, so the tapped position is also the
                        // index in results.
                        results.deleteFromRealm(position);
                    }
                });
                changed();
                return true;
            }
        });
    }

    /**
     * Title and url are required; the query string may be empty.
     */
    public void onAdd(View v) {
        final EditText etTitle = (EditText) findViewById(R.id.etTitle);
        final EditText etUrl = (EditText) findViewById(R.id.etUrl);
        final EditText etQuery = (EditText) findViewById(R.id.etQuery);
        final String title = etTitle.getText().toString().trim();
        final String url = etUrl.getText().toString().trim();
        // A title or url that is blank or only whitespace shows a toast and stores nothing, and
        // the fields keep what was typed.
        if (title.isEmpty() || url.isEmpty()) {
            Toast.makeText(this, "제목과 URL을 입력하세요", Toast.LENGTH_SHORT).show();
            return;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The query text is read inside the transaction, trimmed like the other two
                // fields, and may be "".
                add(realm, title, url, etQuery.getText().toString().trim());
            }
        });
        // The fields are cleared only after the site is stored, ready for the next entry.
        etTitle.setText("");
        etUrl.setText("");
        etQuery.setText("");
        changed();
    }

    private void changed() {
        adapter.notifyDataSetChanged();
        // Once set, RESULT_OK is what the caller receives when this screen ends, however many
        // changes follow.
        setResult(RESULT_OK);
    }
}
