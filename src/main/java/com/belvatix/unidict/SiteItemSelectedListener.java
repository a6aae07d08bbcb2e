/*
 * Handles a selection in an adapter view by loading the dictionary URL prebuilt for that position
 * into the owner's first web view, then showing that view alone and hiding the other four. It
 * reads the owner's addUrl, urlFilter and web view fields directly, so addUrl must already be
 * filled, as init does, and position must be 0 to 4.
 */
package com.belvatix.unidict;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SiteItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final WebNewActivity owner;

    SiteItemSelectedListener(WebNewActivity activity)
    {
        owner = activity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (owner.mWebView1.getUrl() == "" || owner.mWebView1.getUrl() == null ||
                owner.mWebView1.getUrl().equals("about:blank"))
            owner.mWebView1.loadUrl(owner.urlFilter(owner.addUrl[position]));

        String url1 = owner.urlFilter(owner.addUrl[position]);

        // Runs on every selection, so view 1 always ends on addUrl[position], whether or not the
        // check above loaded it.
        owner.mWebView1.loadUrl(owner.urlFilter(owner.addUrl[position]));

        owner.dictionaryType = 16;
        owner.mWebView1.setVisibility(View.VISIBLE);
        owner.mWebView2.setVisibility(View.GONE);
        owner.mWebView3.setVisibility(View.GONE);
        owner.mWebView4.setVisibility(View.GONE);
        owner.mWebView5.setVisibility(View.GONE);


        Log.i("test" , position + " : url1 = " + url1);


    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        // Do nothing.
    }
}
